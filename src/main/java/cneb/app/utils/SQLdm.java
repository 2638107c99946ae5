package cneb.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SQLdm {

	SQLiteDatabase database;
	static String filePath = "data/data/cneb.app/meituan_cities.db";
	static String pathStr = "data/data/cneb.app";

	/**
	 * On the first call this copies the bundled asset, then recurses; the recursive call takes the
	 * exists branch. Returns null, and leaves no file, if the copy fails.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase database = null;
		System.out.println("filePath:" + filePath);
		File jhPath = new File(filePath);
		if (jhPath.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
		} else {
			File path = new File(pathStr);
			// The mkdir result is only logged; a real failure shows up as an IOException from
			// FileOutputStream.
			if (path.mkdir()) {
				System.out.println("\u521b\u5efa\u6210\u529f");
			} else {
				System.out.println("\u521b\u5efa\u5931\u8d25");
			}
			try {
				// Copy the bundled database out of the assets
				InputStream is = context.getAssets().open("meituan_cities.db");
				FileOutputStream fos = new FileOutputStream(jhPath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// The loop stops when read returns -1 at end of stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				jhPath.delete();
				return database;
			}
			database = openDatabase(context);
		}
		return database;
	}

}
