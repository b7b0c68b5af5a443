/*
 * Builds the Gson instance that decodes server JSON. Snake_case keys map onto camelCase fields.
 * Strings and integers go through lenient adapters, so nulls, booleans and empty strings do not
 * stop parsing.
 */
package com.solvolix.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

class GsonCreator {
	public static Gson createGson() {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		// For example, a JSON key series_name fills a field named seriesName.
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		gsonBuilder.registerTypeAdapter(String.class, new StringAdapter());
		gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
		// The adapter is registered for both the boxed and the primitive type, so plain int fields
		// use it too.
		gsonBuilder.registerTypeAdapter(int.class, new IntegerAdapter());
		return gsonBuilder.create();
	}
	
	public static class StringAdapter extends TypeAdapter<String> {
		@Override
		public void write(final JsonWriter out, final String value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.value(value);
			}
		}
	
		@Override
		public String read(final JsonReader in) throws IOException {
			final String value;
	
			// A JSON null becomes the empty string rather than null. Keys that are absent from the
			// JSON keep their field default.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				value = "";
	
			} else if (in.peek() == JsonToken.BOOLEAN) {
				// Booleans become the text "true" or "false".
				value = String.valueOf(in.nextBoolean());
	
			} else {
				// Numbers are read as their text, so 12.5 gives "12.5".
				value = in.nextString();
			}
	
			return value;
		}
	}

	private static class IntegerAdapter implements JsonDeserializer<Integer> {
		@Override
		public Integer deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
				throws JsonParseException {
			try {
				// An empty string maps to -1: "" gives -1, while "12" gives 12.
				if (json.getAsString().equals("")) {
					return -1;
				}
			} catch (final Exception ignored) {
				// elements without a string value are parsed below
			}
			try {
				return json.getAsInt();
			} catch (final NumberFormatException e) {
				// Wrapping the error lets GsonRequest turn a non-numeric value such as "abc" into
				// a ParseError.
				throw new JsonSyntaxException(e);
			}
		}
	}
}
