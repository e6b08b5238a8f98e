package com.lecloud.uploadservice;

import com.lecloud.uploadservice.exception.UploadException;
import com.lecloud.uploadservice.utils.Utils;
import com.lecloud.uploadservice.utils.ZipCompressor;

import java.util.Map;

/**
 * 类说明：文件上传类
 * 
 *
 */
public class LogUploadRequest extends MultipartUploadRequest{
	
	/**
	 * 11 * 1024 * 1024 = 11,534,336 bytes, handed to the compressor together with the module
	 * paths.
	 */
	private static final int MAX_MODULE_SIZE = 11 * 1024 * 1024; //最多可以上传11M

	private static final String ZIP_FILE_EXTENSION = ".zip";
	
	 /**
	   * Creates a new {@link LogUploadRequest} with all the required parameters.
	   *
	   * @param serverUrl Specify the endpoint server URL for the upload request.
	   */
	  public LogUploadRequest(String serverUrl) {
	    super(null, serverUrl);
	  }
	
	  /**
	   * Creates a new {@link LogUploadRequest} with all the required parameters.
	   *
	   * @param uploadId the unique ID of this upload request
	   * @param serverUrl Specify the endpoint server URL for the upload request.
	   */
	  public LogUploadRequest(String uploadId, String serverUrl) {
	    super(uploadId, serverUrl);
	  }

	  
	  public String startUpload(String[] modulePaths, Map<String, String> uploadParamsMap, String uploadFileName){
			try {
				if(Utils.isEmpty(uploadFileName)){
					// The ".zip" extension is always appended. An empty name falls back to the
					// upload id, and a name already ending in ".zip" becomes "name.zip.zip".
					uploadFileName = String.valueOf(params.getId()) + ZIP_FILE_EXTENSION;
				}else{
					uploadFileName = uploadFileName + ZIP_FILE_EXTENSION;
				}
				ZipCompressor zipCompressor = new ZipCompressor(UploadService.getZipDir(), uploadFileName);
				String uploadFileDir = zipCompressor.compressExe(modulePaths, MAX_MODULE_SIZE );
				return super.startUpload(uploadFileDir, uploadFileName, uploadParamsMap);
			} catch (UploadException e) {
				// On a compression failure no upload is started. The listener gets code 5 and the
				// caller gets null instead of an upload id.
				if (listener != null) {
					// 压缩文件或目录出错
					listener.onError(params.getId(), 5, "压缩文件或目录时出错");
				}
				return null;
			}
	  }
	  
}
