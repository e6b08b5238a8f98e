/*
 * Works out which CPU type Baidu's VersionManager reports for the device and, when it differs from
 * the CPU type name saved in shared preferences, fetches a matching zip into the app's files
 * directory and extracts it there. Control runs asynchronously: checkCPU, then mCpuTypeCallBack,
 * then downloadCPUSO, then mDownloadCallBack, whose worker thread calls downloadFile, unzipFile
 * and saveCurrentCpuType. checkCPU has to run first, because its callback sets mCurrentCpuType,
 * which the later steps read. The volatile isLatestCpuSo flag carries the outcome across threads,
 * and isInsideDir confines each extracted path to the target directory.
 */
package com.android.letv.browser.liveTV.baidu;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.Browser;
import com.android.letv.browser.videoplayer.util.Md5Util;
import com.baidu.cyberplayer.utils.VersionManager;
import com.baidu.cyberplayer.utils.VersionManager.CPU_TYPE;
import com.baidu.cyberplayer.utils.VersionManager.RequestCpuTypeAndFeatureCallback;
import com.baidu.cyberplayer.utils.VersionManager.RequestDownloadUrlForCurrentVersionCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BaiduCpuSoChecker {
    /**
     * Volatile because the download thread writes it while other threads read it through
     * isLatestCpuSo().
     */
    static volatile boolean isLatestCpuSo = false;
    /**
     * Default that getCurrentCpuTye returns when no CPU type has been saved yet.
     */
    private static final String CURRENT_CPU_NAME = "s";
    private static final String CPUSharedPreferencesName = "cpu_sf";
    /**
     * Set by the CPU-type callback; downloadCPUSO and the download thread read it later.
     */
    CPU_TYPE mCurrentCpuType;
    private static BaiduCpuSoChecker baiduCpuSoChecker;
    /**
     * Lazily creates the instance; the second null check under the class lock keeps concurrent
     * first calls from each creating one.
     */
    public static BaiduCpuSoChecker getInstance() {
        if (baiduCpuSoChecker == null) {
            synchronized (BaiduCpuSoChecker.class) {
                if (baiduCpuSoChecker == null) {
                    baiduCpuSoChecker = new BaiduCpuSoChecker();
                }
            }
        }
        return baiduCpuSoChecker;
    }

    public void checkCPU() {
        // Asynchronous: the reported type arrives in mCpuTypeCallBack, not as a return value.
        VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(
                5000, BaiduPlayerConfigure.AK,
                BaiduPlayerConfigure.SK, mCpuTypeCallBack);
    }

    private RequestCpuTypeAndFeatureCallback mCpuTypeCallBack = new RequestCpuTypeAndFeatureCallback() {

        // The result code is ignored. The enum's name is compared with the saved string, and a
        // mismatch clears the flag and starts a download.
        @Override
        public void onComplete(CPU_TYPE cputype, int result) {
            mCurrentCpuType = cputype;
            if (!getCurrentCpuTye().equals(cputype.name())) {
                isLatestCpuSo = false;
                downloadCPUSO();
            }else {
                isLatestCpuSo = true;
            }
        }
    };

    /**
     * Needs mCurrentCpuType already set by the CPU-type callback.
     */
    final void downloadCPUSO() {
        VersionManager.getInstance().getDownloadUrlForCurrentVersion(
                5000, mCurrentCpuType, BaiduPlayerConfigure.AK,
                BaiduPlayerConfigure.SK, mDownloadCallBack);
    }

    private RequestDownloadUrlForCurrentVersionCallback mDownloadCallBack = new RequestDownloadUrlForCurrentVersionCallback() {

        @Override
        public void onComplete(final String downloadUrl, int result) {
            // The network and file work runs on a new thread, so the callback returns at once.
            new Thread() {
                @Override
                public void run() {
					// A fixed name, so each download replaces the previous zip.
					String fileName = "cpu.zip";
					boolean success = downloadFile(fileName, downloadUrl);
					if (!success) {
						isLatestCpuSo = false;
					} else {
						String filePath = Browser.getBrowserApp().getFilesDir().getAbsolutePath();
						File zipFile = new File(filePath + "/" + fileName);
						unzipFile(Browser.getBrowserApp().getFilesDir().getAbsolutePath(), zipFile);
						// unzipFile deletes the zip only after every entry has been written, so a
						// zip still present means extraction failed and the CPU type is not saved.
						if (zipFile.exists()) {
							isLatestCpuSo = false;
						} else {
							saveCurrentCpuType(mCurrentCpuType.name());
							isLatestCpuSo = true;
						}
					}
                }
            }.start();
        }
    };

    final String getCurrentCpuTye() {
        return Browser.getBrowserApp().getSharedPreferences(CPUSharedPreferencesName,
                Context.MODE_PRIVATE).getString("cpu_type", CURRENT_CPU_NAME);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    final void saveCurrentCpuType(String cpuname) {
        SharedPreferences.Editor edit = Browser.getBrowserApp().getSharedPreferences(CPUSharedPreferencesName,
                Context.MODE_PRIVATE).edit();
        edit.putString("cpu_type", cpuname);
        edit.commit();
    }
    
    public boolean isLatestCpuSo(){
        return isLatestCpuSo;
    }
    
    
	/**
	 * Returns true only for an HTTP 200 whose saved body hashes, via Md5Util, to the exact
	 * Content-MD5 header string. Null arguments and any exception give false.
	 */
	public boolean downloadFile(String fileName, String downloadUrl) {
		if (fileName == null || downloadUrl == null) {
			return false;
		}

		boolean isDown = false;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout (3 seconds) is set.
			conn.setConnectTimeout(3 * 1000);

			conn.setDoInput(true);
			// 设置不用缓存
			conn.setUseCaches(false);
			// 判断请求是否成功
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String digest = conn
						.getHeaderField("Content-MD5");

				String filePath =  Browser.getBrowserApp().getFilesDir().getAbsolutePath(); 
				inStream = conn.getInputStream();
				int len;
				byte[] buffer = new byte[2048];

				File streamFile = new File(filePath);
				if (!streamFile.exists()) {
					streamFile.mkdirs();// 准备好写文件
				}

				filePath = filePath + "/" + fileName;
				File saveFile = new File(filePath);
				// An existing file is deleted and recreated, so the download always starts from an
				// empty file.
				if (saveFile.exists() == false) {
					saveFile.createNewFile();
				} else {
					saveFile.delete();
					saveFile.createNewFile();
				}

				fos = new FileOutputStream(saveFile);

				while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
					fos.write(buffer, 0, len);
				}
				// 关掉输入流
				inStream.close();
				// Closed before hashing so every written byte is on disk; closing again in finally
				// does nothing further.
				fos.close();
				String md5 = Md5Util.computeMd5(saveFile);
				// Without a Content-MD5 header digest is null, and this call throws into the catch
				// block, which returns false.
				if (digest.equals(md5)) {
					isDown = true;
				}
			}
		} catch (Exception e) {
			isDown = false;
			e.printStackTrace();
		} finally {
			// closeQuietly accepts null, covering failures before the streams were opened.
			closeQuietly(inStream);
			closeQuietly(fos);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return isDown;
	}
	
	/**
	 * Writes each entry to a file at its path under unzipPath and skips entries that resolve
	 * outside it. An IOException stops the extraction and leaves the zip in place.
	 */
	public static void unzipFile(String unzipPath, File zfile){
        ZipInputStream zfis = null;
        FileOutputStream zfos = null;
        try {
            zfis = new ZipInputStream(new FileInputStream(zfile));
            ZipEntry entry=zfis.getNextEntry();
            File dir=new File(unzipPath);
            
            while(entry!=null){
                String zipentryName=entry.getName();
                File zentryFile=new File(dir, zipentryName);
                if (!isInsideDir(dir, zentryFile)) {
                    entry=zfis.getNextEntry();
                    continue;
                }
                zfos = new FileOutputStream(zentryFile);
                byte[] buffer = new byte[1024 * 10];
                int n;
                while ((n=zfis.read(buffer))>0) {
                    zfos.write(buffer,0,n);
                }
                zfos.flush();
                zfos.close();
                entry=zfis.getNextEntry();
            }
            
            zfis.close();
            
            // Reached only after every entry has been written.
            zfile.delete();
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zfos);
            closeQuietly(zfis);
        }
    }
	
	
    /**
     * Unlike unzipFile, this creates folders for directory entries, skips escaping entries, and
     * passes IOExceptions on to the caller.
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException {  
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;  
        String szName = "";  
        int isDirCreate = 0;
        
        FileOutputStream out = null;
        try {
        while ((zipEntry = inZip.getNextEntry()) != null) {  
            szName = zipEntry.getName();  

            if (zipEntry.isDirectory()) {  
                //获取部件的文件夹名  
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName );
                if (!isInsideDir(new File(outPathString + File.separator), folder)) {
                    continue;
                }
                folder.mkdirs();  

                if (isDirCreate++== 0) {  
                    folder.toString();
                }  
            } else {  
                File file = new File(outPathString + File.separator + szName);
                if (!isInsideDir(new File(outPathString + File.separator), file)) {
                    continue;
                }
                file.createNewFile();  
                // 获取文件的输出流  
                out = new FileOutputStream(file);  
                int len;  
                byte[] buffer = new byte[1024];  
                // 读取（字节）字节到缓冲区  
                while ((len = inZip.read(buffer)) != -1) {  
                    // 从缓冲区（0）位置写入（字节）字节  
                    out.write(buffer, 0, len);  
                    out.flush();  
                }  
                out.close();  
            }   
        }   
        } finally {
            closeQuietly(out);
            // inZip is closed even when an entry fails; the exception still reaches the caller.
            inZip.close();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links. Adding the separator to the prefix stops "/x/files2"
     * from counting as inside "/x/files".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
