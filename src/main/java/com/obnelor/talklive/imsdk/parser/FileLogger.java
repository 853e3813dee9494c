/*
 * Appends timestamped text lines to one log file per day on external storage. The constructor
 * works out and prepares the file once. Each later log call opens that file in append mode, writes
 * one line and closes it, so the date in the file name is fixed when the logger is built.
 */
package com.obnelor.talklive.imsdk.parser;

import android.os.Environment;

import com.obnelor.talklive.imsdk.utils.DebugLog;
import com.obnelor.talklive.imsdk.utils.crypto.DesUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

	public FileLogger() {
		createLogFile();
	}

	public boolean createLogFile() {
		boolean logCreated = true;
		try {
			File logPath = new File("log");
			String dirStr = logPath.getAbsolutePath();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
			Date day = new Date();
			String filename = dateFormat.format(day);
			// The file name is the build day as yyyy-MM-dd plus .txt, so every line from this
			// instance goes to that one file even after midnight.
			String sePath = Environment.getExternalStorageDirectory() + "/Android/data/qiancloudsdk" + dirStr + "" + "/"+filename+".txt";
			this.logFile = new File(sePath);
			DebugLog.log("logFile", sePath);
			if (!this.logFile.getParentFile().exists()) {
				this.logFile.getParentFile().mkdirs();
			}
			// An existing file for the day is deleted here and not recreated. The next log call
			// brings it back, since FileWriter in append mode creates a missing file.
			if (this.logFile.exists()) {
				this.logFile.delete();
			} else {
				this.logFile.createNewFile();
			}
		} catch (IOException e) {
			logCreated = false;

		}
		return logCreated;
	}

	public boolean log(String msg) {
		return log(msg, false);
	}

	/**
	 * When decrypt is true, the whole message goes through DesUtils.decryptWithKey before the time
	 * prefix is added. The method returns false only when an IOException is thrown.
	 */
	public boolean log(String msg, boolean decrypt) {
		try {
			if (decrypt) {
				msg = DesUtils.decryptWithKey(msg);
			}

			FileWriter fw = new FileWriter(this.logFile, true);
			try {
				DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
				String datetime = dateFormat.format(new Date());
				fw.write(datetime + " " + msg);
				fw.write("\r\n");
			} finally {
				fw.close();
			}

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	private File logFile;
}
