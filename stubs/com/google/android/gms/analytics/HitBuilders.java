// Stand-in for Google Analytics' hit builders: only the exception hit, as a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class ExceptionBuilder {
		private final Map<String, String> hit = new HashMap<>();

		public ExceptionBuilder setDescription(String description) {
			hit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			hit.put("fatal", String.valueOf(fatal));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}
}
