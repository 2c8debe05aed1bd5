/*
 * Lists a directory as FileBean rows and creates, copies and pastes files relative to currentPath,
 * which setCurrentPath must set first. getFileList can hide the log folder, counts each folder's
 * children and picks its first media child as a preview. It orders rows newest first and records
 * an up-one-level entry that getBackFb returns. Pasting reads its source from the static
 * copyFilePath, which all instances share.
 */
package com.lansaTro.file;

import android.content.Context;

import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件管理服务类
 */

public class FileService {

	/**
	 * FileAdapter compares row names with this value to draw the up-one-level row.
	 */
	public static final String BACK_TO_UP = "GET_BACK";// 返回上级标记 符号 /上
	public static final String ROOT_PATH = "/";// 根目录
	public Context context;
	/**
	 * 当前的目录
	 */
	private String currentPath;// 当前路径
	public boolean logswitch = true;
	private String TAG = "FileService";
	public static boolean isSdcard = false;
	/**
	 * Source path for pasle; static, so it persists across FileService instances.
	 */
	public static String copyFilePath;;

	public FileService(Context context) {
		this.context = context;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}
	

	/**
	 * 获取当前目录下的文件列表
	 */
	public List<FileBean> getFileList(String currentPath) {
		List<FileBean> listFiles = new ArrayList<FileBean>();
		File folder = new File(currentPath);
		File[] files = folder.listFiles();
		// listFiles returns null for a missing, non-directory or unreadable path, which is then
		// treated as an empty listing.
		if (files == null) {
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++) {
			// 判断是否显示log文件夹
			if (logswitch) {
				if (files[i].isDirectory()
						&& files[i].getPath()
								.equalsIgnoreCase(Manager.Path_log))
					continue;
			}
			FileBean fb;
			fb = new FileBean();
			fb.setName(files[i].getName());
			fb.setPath(files[i].getPath());
			fb.setLastModified(files[i].lastModified());
			fb.setDirectory(files[i].isDirectory());
			if (fb.isDirectory() == true) {
				
				File folder1 = new File(fb.getPath());
				File[] files1 = folder1.listFiles();
				if (files1 == null) {
					files1 = new File[0];
				}
				// count covers every child, not only media files.
				fb.count = files1.length;
				// The first media child in listing order becomes the preview. Each earlier
				// non-media child sets subPath to "", and an empty folder never sets it.
				for (int j = 0; j < files1.length; j++) {
					if (FileType.getFileType(files1[j].getPath()) == FileType.TYPE_PICTURE||
							FileType.getFileType(files1[j].getPath()) == FileType.TYPE_MP4||
							FileType.getFileType(files1[j].getPath()) == FileType.TYPE_AVI||
							FileType.getFileType(files1[j].getPath()) == FileType.TYPE_3GP||
							FileType.getFileType(files1[j].getPath()) == FileType.TYPE_RMVB) {			
						fb.setSubPath(files1[j].getPath());
						break;
					}else{
						fb.setSubPath("");
					}
				}
			}

			fb.setCanRead(files[i].canRead());
			int type=FileType.getFileType(fb.getPath());
			fb.setType(type);
				
			fb.setSize(TextUtil.getSizeSting(files[i].length()));
			fb.setLastModifiedTime(TextUtil.getDateStringString(files[i]
					.lastModified()));
			
			listFiles.add(fb);
		}
		// The sort is ascending by lastModified and the reverse below makes it newest first.
		// Entries with equal times end up in the opposite of their listed order.
		Collections.sort(listFiles, new FileComparator());
		// 添加back to up 提示信息
		if (!currentPath.equals(FileService.ROOT_PATH)) {
			if (currentPath.equals(Manager.Path_sdcard_app)) {
				File back2up = new File(currentPath);
				Utils.log(1, TAG, "path2:" + back2up.getParent());
				FileBean fb_backToUp = new FileBean();
				fb_backToUp.setName(FileService.BACK_TO_UP);
				fb_backToUp.setPath(back2up.getParent());
				fb_backToUp.setDirectory(true);
				fb_backToUp.setCanRead(false);
				this.setBackToUp(fb_backToUp);
			} else {		
				File back2up = new File(currentPath);
				FileBean fb_backToUp = new FileBean();
				fb_backToUp.setName(FileService.BACK_TO_UP);
				fb_backToUp.setPath(back2up.getParent());
				fb_backToUp.setDirectory(true);
				fb_backToUp.setCanRead(true);
				this.setBackToUp(fb_backToUp);
				Utils.log(1, TAG, "path1:" + back2up.getParent());
			}
		} else {
			File back2up = new File(currentPath);
			Utils.log(1, TAG, "path3:" + back2up.getParent());
		}
		Collections.reverse(listFiles);
		return listFiles;
	}

	FileBean fb_backToUp;

	/**
	 * With no entry stored yet, returns a new empty FileBean.
	 */
	public FileBean getBackFb() {
		if (fb_backToUp != null) {
			return fb_backToUp;
		} else {
			FileBean fb_backToUp = new FileBean();
			return fb_backToUp;
		}

	}

	private void setBackToUp(FileBean fb) {
		this.fb_backToUp = fb;

	}

	/**
	 * 新建文件
	 * 
	 * @param name
	 *            文件名
	 */
	public boolean createFile(String name) throws IOException {
		// A free name is created directly. Otherwise createSameNameFile searches the numbered
		// names; for example, with "a" and "a(1)" present it creates "a(2)".
		File file = new File(currentPath, name);
		if (file.exists()) {
			int i = 1;
			// 检查文件名是否已经存在
			do {
				String Tempname = name + "(" + i + ")";
				File fileTemp = new File(currentPath, Tempname);
				if (!fileTemp.exists()) {//重命名
					return this.createSameNameFile(name);

				} else {
					i++;
				}
			} while (true);

		} else {
			file.createNewFile();
			return true;
		}

	}

	/**
	 * 新建重名文件
	 * 
	 * @param name
	 *            文件名
	 */
	public boolean createSameNameFile(String name) throws IOException {
		// Tries name(1), name(2) and so on with no upper limit, creating the first one that does
		// not exist.
		int i = 1;
		do {
			String Tempname = name + "(" + i + ")";
			File fileTemp = new File(currentPath, Tempname);
			if (!fileTemp.exists()) {
				fileTemp.createNewFile();
				return true;
			} else {
				i++;
			}
		} while (true);
	}

	/**
	 * 新建目录
	 */

	public boolean createFolder(String name) throws IOException {
		// Uses the same numbered-suffix scheme as createFile, but with mkdir; it returns true
		// whatever mkdir reports.
		File file = new File(currentPath, name);
		if (file.exists()) {
			int i = 1;
			// 检查文件名是否已经存在
			do {
				String Tempname = name + "(" + i + ")";
				File fileTemp = new File(currentPath, Tempname);
				if (!fileTemp.exists()) {
					fileTemp.mkdir();
					return true;
				} else {
					i++;
				}
			} while (true);
		} else {
			file.mkdir();
			return true;
		}

	}

	/**
	 * 粘贴文件
	 */

	public boolean pasle() throws IOException {
		// A file gets a free name, numbered if needed; the empty file is created, then filled by
		// copy. A folder is refused when currentPath is the source or lies inside it, since
		// copyFolder would otherwise copy into its own tree. A folder copy merges into an existing
		// folder of the same name and reaches the final return false.
		if (copyFilePath != null && !copyFilePath.equals("")) {
			File scrfile = new File(copyFilePath);
			String name = scrfile.getName();
			File destFile = new File(currentPath, name);
			if (!scrfile.isDirectory()) {
				if (destFile.exists()) {
					int i = 1;
					// 检查文件名是否已经存在
					do {
						String Tempname = name + "(" + i + ")";
						File fileTemp = new File(currentPath, Tempname);
						if (!fileTemp.exists()) {//重命名
							fileTemp.createNewFile();
							destFile = fileTemp;
							break;
						} else {
							i++;
						}
					} while (true);

				} else {
					destFile.createNewFile();
				}
				this.copy(scrfile, destFile);
				return true;
			} else {
				File srcCanonical = scrfile.getCanonicalFile();
				for (File p = new File(currentPath).getCanonicalFile(); p != null; p = p.getParentFile()) {
					if (p.equals(srcCanonical)) {
						return false;
					}
				}
				this.copyFolder(scrfile, destFile);
			}
		}
		return false;

	}

	/**
	 * 复制文件夹
	 */
	public boolean copyFolder(File scrfile, File destFile) throws IOException {
		// Recurses through subfolders, reusing destination folders that already exist and
		// overwriting files with the same name. It always returns false.
		if (!destFile.exists()) {
			destFile.mkdir();
		}
		File[] copyedFiles = scrfile.listFiles();
		for (int i = 0; i < copyedFiles.length; i++) {
			String copyName = copyedFiles[i].getName();
			File destCopyFile = new File(destFile, copyName);
			if (!copyedFiles[i].isDirectory()) {
				this.copy(copyedFiles[i], destCopyFile);
			} else {
				this.copyFolder(copyedFiles[i], destCopyFile);
			}
		}
		return false;
	}

	/**
	 * 普通复制
	 * 
	 * @param scrfile
	 *            复制文件
	 * @param destFile
	 *            目标文件
	 */
	public void copy(File scrfile, File destFile) throws IOException {
		// Streams through a 1 KB buffer; FileOutputStream truncates any existing destination
		// first.
		InputStream is = new FileInputStream(scrfile);
		OutputStream os = new FileOutputStream(destFile);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.flush();
		os.close();
		is.close();
	}

	/**
	 * Compares the long times directly rather than subtracting them, so the sign cannot overflow.
	 */
	public class FileComparator implements Comparator<FileBean> {
		public int compare(FileBean file1, FileBean file2) {
			return file1.lastModified < file2.lastModified ? -1
					: (file1.lastModified == file2.lastModified ? 0 : 1);
		}
	}

;
}
