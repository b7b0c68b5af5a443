package android.databinding;

/**
 * The app's generated binding component: no binding adapters need instances here.
 */
public interface DataBindingComponent {
}
