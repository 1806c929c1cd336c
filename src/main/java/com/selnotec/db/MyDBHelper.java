/*
 * Opens a prebuilt SQLite file at dbDir/dbFile with schema version 1, after copying it from the
 * named asset. createDataBase must run before the helper opens the database, because onCreate adds
 * no tables.
 */
package com.selnotec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * description：打开随应用带的省市区数据库（assets里的SQLite文件，首次使用时复制到dbDir）
 */

public class MyDBHelper extends SQLiteOpenHelper {

	private final Context mContext;
	private final File mDbFile;
	private final String mAssetName;

	public MyDBHelper(Context context, String dbDir, String dbFile, String assetName) {
		super(context, new File(dbDir, dbFile).getPath(), null, 1);
		mContext = context;
		mDbFile = new File(dbDir, dbFile);
		mAssetName = assetName;
	}

	/**
	 * 数据库文件不存在时从assets复制
	 */
	public void createDataBase() throws IOException {
		// An existing file is kept as it is, so a newer asset never replaces a copy already on the
		// device.
		if (mDbFile.exists())
			return;
		File dir = mDbFile.getParentFile();
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		InputStream in = mContext.getAssets().open(mAssetName);
		OutputStream out = new FileOutputStream(mDbFile);
		// done becomes true only after the last write and the close succeed. Any read, write or
		// close failure deletes the partial file, so the next call copies again instead of opening
		// a truncated database.
		boolean done = false;
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			out.close();
			done = true;
		} finally {
			if (!done)
				mDbFile.delete();
			in.close();
			// On the success path the stream was already closed above. Calling close again on a
			// closed FileOutputStream has no effect.
			out.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表已在复制来的数据库里
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
