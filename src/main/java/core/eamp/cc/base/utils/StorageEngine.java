package core.eamp.cc.base.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

/**
 * 存储引擎:保存整个应用所需的文件存储
 * 
 * 此引擎是用以保存文件
 * 
 */
public class StorageEngine {

	/**
	 * 初始化存储路径
	 */
	public static void initPath() {
		// Order matters: mkdir creates a single level, so the main directory must exist before its
		// subdirectories.
		createPath(getMainPath());
		createPath(getDataPath());
		createPath(getCachePath());
		createPath(getMediaPath());
		createPath(getFilePath());
		createPath(getExternalPath());
	}

	/**
	 * 创建文件夹
	 *
	 * @filename : 文件夹地址
	 * @return : 返回true表示创建成功
	 */
	public static boolean createPath(final String filename) {
		File file = new File(filename);
		// mkdir also returns false when the directory already exists.
		return file.mkdir();
	}

	/**
	 * 读取文件
	 *
	 * @filename : 文件位置
	 * @return : 返回值String 为 null 时表示读取异常
	 */
	public static String readFile(final String filename) {
		String result = null;
		// The "\\A" delimiter reads the whole file as one token. An empty file throws, is
		// retried once, and yields null. Each scanner closes its file.
		try (Scanner scanner = new Scanner(new File(filename), "UTF-8")) {
			result = scanner.useDelimiter("\\A").next();
		} catch (Exception exception) {
			try (Scanner retry = new Scanner(new File(filename), "UTF-8")) {
				result = retry.useDelimiter("\\A").next();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 写文件
	 *
	 * @filename : 文件位置
	 * @value : 文件字符
	 * @return : 返回true表示首次写入成功
	 */
	public static boolean writeFile(final String filename, final String value) {
		// FileOutputStream truncates an existing file. The write is retried once on failure,
		// but the result stays false even if the retry succeeds. Each stream is closed.
		try (PrintStream out = new PrintStream(new FileOutputStream(filename))) {
			out.print(value);
			return true;
		} catch (Exception exception) {
			try (PrintStream retry = new PrintStream(new FileOutputStream(filename))) {
				retry.print(value);
			} catch (Exception e2) {
			}
			return false;
		}
	}

	/**
	 * 写入文件
	 *
	 * @filename : 文件位置
	 * @byteArray : 文件byte
	 * @return : 返回true表示首次写入成功
	 */
	public static boolean writeFile(final String filename, final byte[] value) {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			out.write(value);
			return true;
		} catch (Exception exception) {
			try (FileOutputStream retry = new FileOutputStream(filename)) {
				retry.write(value);
			} catch (Exception e2) {
			}
			return false;
		}
	}

	/**
	 * 删除文件
	 */
	public static boolean removeFile(final String filename) {
		File file = new File(filename);
		return file.delete();
	}

	/**
	 * 获取应用数据目录
	 *
	 * @return : 获取失败时为 null
	 */
	public static String getAppPath() {
		PackageManager mPackageManager = BaseApplication.getInstance().getPackageManager();
		String mPackageName = BaseApplication.getInstance().getPackageName();
		String data_dir = null;
		try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(mPackageName, 0);
			data_dir = mPackageInfo.applicationInfo.dataDir;
		} catch (Exception exception) {

		}
		return data_dir;
	}

	/**
	 * 获得主存放地址
	 *
	 * @return : 存放位置
	 */
	public static String getMainPath() {
		String data_dir = getAppPath();
		// Each user gets a directory named by user id; without an id, files go under "tourist".
		// The trailing slash lets subpaths append directly.
		if(!StrUtils.isBlank(DE.getUserId())) {
			data_dir += "/" + DE.getUserId() + "/";
		} else {
			data_dir += "/tourist/";
		}

		return data_dir;
	}

	/**
	 * 获取公共可用路径
	 * @return
	 */
	public static String getExternalPath() {

		String state = Environment.getExternalStorageState();
		String appath = null;
		String IDDirName = BaseApplication.getInstance().getAppID() + "/";

		// 优先存储到扩展存储区
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File cacheFile = Environment.getExternalStorageDirectory();
			if (cacheFile != null) {
				appath = (cacheFile).getPath() + File.separator + IDDirName;
			}
		}

		// 如果扩展存储不可写 或 不存在就存储在内部存储区
		if (appath == null) {
			File cf = BaseApplication.getInstance().getCacheDir();
			if(cf != null && cf.exists()) {
				appath = cf.getPath() + File.separator + IDDirName;
			}
		}

		return appath;

	}

	/**
	 * 获取公共可用路径,储存路径放入相机文件夹
	 * @return
	 */
	public static String getImagePath() {
		String state = Environment.getExternalStorageState();
		String appath = null;
		String IDDirName = BaseApplication.getInstance().getAppID() + "/";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 优先存储到扩展存储区
			File cacheFile = Environment.getExternalStorageDirectory();
			if (cacheFile != null) {
				// Same fallback as getExternalPath, but nested under DCIM/Camera/.
				appath = (cacheFile).getPath() + File.separator + "DCIM/Camera/" + IDDirName;
			}
		}
		if(appath == null) {
			File cf = BaseApplication.getInstance().getCacheDir();
			if(cf != null && cf.exists()) {
				appath = cf.getPath() + File.separator + "DCIM/Camera/" + IDDirName;
			}
		}
		return appath;
	}

	/**
	 * 获得凭证文档地址
	 *
	 * @return : 存放位置
	 */
	public static String getDataPath() {
		// Follows the user id current at call time, so the result changes when the user changes.
		return getMainPath() + "DATA/";
	}

	/**
	 * 获得缓存文档地址
	 *
	 * @return : 存放位置
	 */
	public static String getCachePath() {
		return getMainPath() + "CACHE/";
	}

	/**
	 * 获得媒体文档地址
	 *
	 * @return : 存放位置
	 */
	public static String getMediaPath() {
		return getMainPath() + "MEDIA/";
	}

	/**
	 * 获得文件文档地址
	 *
	 * @return : 存放位置
	 */
	public static String getFilePath() {
		return getMainPath() + "FILE/";
	}
}
