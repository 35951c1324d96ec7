package DalbeNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Loads the value store at a location: a properties file, read when loaded (a missing file is an
 * empty store) and written back on every change. A file loaded before gives its store again, so
 * keys sharing a file share one store.
 */
class ValueStoreLoader {
	private Hashtable<File, ValueStore> stores = new Hashtable<File, ValueStore>();

	ValueStore load(LoadContext context, String location) throws Exception {
		File file = context.resolve(location);
		if (stores.containsKey(file)) {
			return stores.get(file);
		}
		Properties values = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
		}
		ValueStore store = new FileStore(file, values);
		stores.put(file, store);
		return store;
	}

	private static class FileStore implements ValueStore {
		private File file;
		private Properties values;

		FileStore(File file, Properties values) {
			this.file = file;
			this.values = values;
		}

		public boolean contains(String key) {
			return values.containsKey(key);
		}

		public String getValue(String key) {
			return values.getProperty(key);
		}

		public synchronized void setValue(String key, String val) throws Exception {
			values.setProperty(key, val);
			save();
		}

		public void setInt(String key, int val) throws Exception {
			setValue(key, Integer.toString(val));
		}

		public synchronized void remove(String key) throws Exception {
			values.remove(key);
			save();
		}

		private void save() throws Exception {
			try (OutputStream out = new FileOutputStream(file)) {
				values.store(out, null);
			}
		}
	}
}
