package butterknife.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * Used to annotate other annotations that represent a listener callback.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface c {
  /** View method to invoke to bind the listener. */
  String a();

  String b();

  /** Default callback method name for the listener. */
  String c() default "";

  /** Target type to validate that this listener is applicable. */
  String d();

  /**
   * If the listener includes any parameters which are represented as an enum, point this at it.
   */
  Class<? extends Enum<?>> e() default a_2.class;

  /** Parameters of the invoked callback. */
  d[] f() default {};

  /**
   * Empty enum used as the default of e(), since an annotation member cannot default to null.
   */
  enum a_2 {}
}
