package com.elnotec.system.classes;

import java.util.HashMap;

/**
 * Reads engine options; a missing option, or no options at all, gives the default.
 */
public class OptionsReader {

    private final HashMap<String, Object> options;

    public OptionsReader(HashMap<String, Object> options) {
        this.options = options;
    }

    public Object getOption(String key, Object defaultValue) {
        if (options == null || options.get(key) == null) {
            return defaultValue;
        }
        return options.get(key);
    }
}
