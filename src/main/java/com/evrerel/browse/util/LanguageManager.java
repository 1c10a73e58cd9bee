/*
 * Process-wide singleton holding one properties table of texts. init picks the table through a
 * given class's loader, and getString looks a key up and formats it. clear drops the table, so the
 * next getString reloads zh through this class's own loader. All methods synchronize on the
 * instance, so a lookup never sees a table that is still loading.
 */
package com.evrerel.browse.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The texts of the browse test in zh (the default) or en, read from language_zh.properties /
 * language_en.properties (UTF-8) beside this class. Placeholders {0}, {1}, ... are filled in the
 * order of the arguments (MessageFormat); an unknown key gives the key itself.
 */
public class LanguageManager {

	private static final String LANGUAGE_ZH = "zh";
	private static final String LANGUAGE_EN = "en";
	private static final String TABLE_PATH = "com/evrerel/browse/util/language_";

	private static LanguageManager instance = null;
	private Properties texts = null;

	private LanguageManager() {
	}

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/** Loads the table of languageCode ("en"; anything else gives zh) through cls's loader. */
	public synchronized void init(Class<?> cls, String languageCode) {
		String language = LANGUAGE_EN.equals(languageCode) ? LANGUAGE_EN : LANGUAGE_ZH;
		texts = load(cls.getClassLoader(), language);
	}

	public synchronized String getString(String key, Object... args) {
		if (texts == null) {
			texts = load(LanguageManager.class.getClassLoader(), LANGUAGE_ZH);
		}
		String text = texts.getProperty(key);
		if (text == null) {
			return key;
		}
		// MessageFormat treats a single quote as a quoting mark, so a text must double it to show
		// one; "rate {0}" with "50" gives "rate 50".
		return MessageFormat.format(text, args);
	}

	public synchronized void clear() {
		texts = null;
	}

	/**
	 * A missing or unreadable table leaves an empty Properties, so every key then comes back as
	 * itself.
	 */
	private static Properties load(ClassLoader loader, String language) {
		Properties table = new Properties();
		InputStream in = loader.getResourceAsStream(TABLE_PATH + language + ".properties");
		if (in != null) {
			try {
				table.load(new InputStreamReader(in, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return table;
	}
}
