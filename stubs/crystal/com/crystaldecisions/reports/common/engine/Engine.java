// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.reports.common.engine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The engine: its configuration keeps the properties set on it and judges none. */
public final class Engine {

	private static final Engine DEFAULT = new Engine();

	private final ConfigurationManager configurationManager = new ConfigurationManager();

	private Engine() {
	}

	public static Engine getDefault() {
		return DEFAULT;
	}

	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}

	public static final class ConfigurationManager {

		private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<>());

		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}
	}
}
