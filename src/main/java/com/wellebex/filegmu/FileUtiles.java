package com.wellebex.filegmu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

public class FileUtiles {

	/**
	 * Each notification is guarded by a null check, so with no listener set, results are silently
	 * dropped.
	 */
	private IFileDownloadCallback callback;
	/**
	 * Set by the latest previewFileOnline or previewFileLocal call and read again when the handler
	 * calls previewFileLocal; null makes previewFileLocal derive the title from the file name.
	 */
	private String mFileTitle = null;
	public void setFileDownloadCallback(IFileDownloadCallback listener){
		callback = listener;
	}
	
	/**
	 * 初始化 QbSdk（x5内核）环境，用于文件预览
	 */
	public void init(){
		// Both init callbacks are empty, so nothing here waits for or reacts to the end of
		// initialisation.
		QbSdk.initX5Environment(HybridCore.getInstance().getContext(), new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5Core) {
				//x5內核初始化完成回调接口，此接口回调并表示已经加载起来了x5，有可能特殊情况下x5内核加载失败，切换到系统内核。
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
	}


	/**
	 * 保存服务器端Base64位编码的文件
	 * @param filepath
	 *            保存路径
	 * @param base64str
	 *            base64字符串
	 * @param isoverwrite
	 *            如果存在是否覆盖式保存
	 * @return 文件是否已保存或已存在
	 */
	public boolean saveBase64File(String filepath, String base64str,
			boolean isoverwrite) {
		// Returns false for an empty path or empty data, and when decoding throws; returns true
		// both when the file was written and when an existing file was kept because isoverwrite is
		// false.
		boolean isExist = false;
		if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(base64str)) {
			return isExist;
		}
		try {
			File file = new File(filepath);
			if (file.exists()) {
				if (isoverwrite) {
					file.delete();
				} else {
					isExist = true;
					return isExist;
				}
			}
			Base64Utils.decodeToFile(filepath, base64str);
			isExist = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}


	/**
	 * 传入本地文件路径返回Base64编码的文件
	 * 
	 * @param filePath
	 *            需要返回的文件路径
	 * @return 返回该文件的Base64字符
	 */
	public String getFileWithBase64(String filePath) {
		// Stays null if encodeFile throws, so callers must handle a null result.
		String database64 = null;
		try {
			database64 = Base64Utils.encodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database64;
	}


	/**
	 * An empty url returns without any callback; the title is stored before the name lookup so the
	 * later local preview can use it.
	 */
	public void previewFileOnline(final String url,String fileTitle) {
        //验证Url是否有效
        if (!TextUtils.isEmpty(url)) {
        	mFileTitle = fileTitle;
        	//子线程先获取文件名字
            AsyncTask asyncTask = new AsyncTask(){
                @Override
                protected Object doInBackground(Object[] params) {
                    // The network lookup runs off the main thread; the returned value is the base
                    // name, while previewFileName receives the name used for the cache file.
                    return getReallyFileName(url);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // A null or empty name means no usable name was found, and this is reported as
                    // failure 10004.
                    if(o != null && !TextUtils.isEmpty(((String)o))){
						// Uses previewFileName rather than the returned base name, so the cached
						// file keeps its extension, e.g. "report.pdf" becomes
						// ".../download/previewcache/report.pdf".
						String cachepath = Environment.getExternalStorageDirectory().toString() + "/download/previewcache/" + previewFileName;
						File cacheDir = new File(Environment.getExternalStorageDirectory().toString() + "/download/previewcache/");
						// The target's canonical parent must equal the canonical cache folder; a
						// resolved name such as ".." points outside the folder and is reported as
						// 10004 instead of being downloaded.
						if (isInsideFolder(cacheDir, new File(cacheDir, previewFileName))) {
							// Overwrite is true, so a cached copy with the same name is replaced.
							downloadFileFromServer(url, cachepath, true);
						} else if (callback != null) {
							callback.onDownloadFail("10004", "下载文件失败!");
						}
                    } else if (callback != null) {
                    	callback.onDownloadFail("10004", "下载文件失败!");
                    }
                }
            };
            asyncTask.execute();
            
        }
    }
	
	/**
	 * An empty path does nothing and a missing file reports 10003; exceptions from the JSON
	 * building or openGmu are only printed.
	 */
	public void previewFileLocal(String localpath,String fileTitle){
		if (!TextUtils.isEmpty(localpath)) {
			try {
				File file = new File(localpath);
	            if (!file.exists()) {
	            	if(callback != null){
	            		callback.onDownloadFail("10003", "文件不存在!");
	            	}
	            } else {
	            	mFileTitle = fileTitle;
	            	JSONObject inputparam = new JSONObject();
	            	inputparam.put("filePath", localpath);
	            	// Files under a previewcache folder are marked isPreview, which makes the
	            	// viewer delete them when it finishes.
	            	if(localpath.contains("/previewcache/")){
	            		inputparam.put("isPreview", true);
	            	}
	                Bundle extraParam = new Bundle();
	                if(mFileTitle == null){
						// Example: "/a/b/report.v2.pdf" gives "report.v2.pdf" and then the title
						// "report.v2"; a name without a dot is used whole.
						String tempPath = localpath.substring(localpath.lastIndexOf("/") + 1);
						String titleStr = tempPath.contains(".") ? tempPath.substring(0, tempPath.lastIndexOf(".")) : tempPath;
	                    extraParam.putString("bundle_key_gmu_title", titleStr);
	                }else{
	                    extraParam.putString("bundle_key_gmu_title", mFileTitle);
	                }
	                Context context = HybridCore.getInstance().getPageManager().getCurrentActivity();
	                GmuManager.getInstance().openGmu(context, "gmu://file", inputparam,
	                        extraParam);
	            }
			
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	//异步下载任务
	public void downloadFileFromServer(final String url, final String savepath, final boolean isoverwrite) {
		//检查文件是否已存在
		File file = new File(savepath);
		// With isoverwrite the existing file is deleted and the download goes on; otherwise only
		// onDownloadFail "文件已存在!" is sent and no task starts.
		if (file.exists()) {
			if (isoverwrite) {
				file.delete();//删除文件
			} else {
				if(callback != null){
					callback.onDownloadFail("10004", "文件已存在!");
				}
				return;
			}
		}

		// The task returns null, so onPostExecute receives nothing; every result travels through
		// the callback instead.
		AsyncTask<Object[], Integer, DownloadResult> at = new AsyncTask<Object[], Integer, DownloadResult>() {
			@Override
			protected DownloadResult doInBackground(Object[]... params) {
				// 用权限
				int writePermission = PackageManager.PERMISSION_GRANTED;
				// androidM获取读写文件的权限
				final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
				// Below API 23 the permission is treated as granted; from M on it is checked at
				// runtime on the current activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					writePermission = activity
							.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

				URLWrapper wp = new URLWrapper(url);
				// Both branches below read from this one connection object.
				final HttpURLConnection conn = (HttpURLConnection) wp.openConnection(null, 
						5000, null, null, null, true, null, null, null);
				// Without permission the download waits for PermissionsHelper: onSucessed repeats
				// the same streaming steps as the else branch, and onFailed reports failure.
				if (writePermission != PackageManager.PERMISSION_GRANTED) {// 用户没有授权,需要动态点击授权
					String[] permissions = {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };

					PermissionsHelper.checkPermission(activity,
							permissions, new PermissionCallBack() {

								@Override
								public void onSucessed(Bundle result) {
									OutputStream fos = null;
									try {
										//获取网络请求的输入流
										InputStream is = conn.getInputStream();
										//判断文件目录是否存在
										String folderpath = savepath.substring(0, savepath.lastIndexOf('/'));
										File distFolder = new File(folderpath);
										if (!distFolder.exists()) {
											distFolder.mkdirs();
										}
										File file = new File(savepath);
										fos = new FileOutputStream(
												file);
										BufferedInputStream bis = new BufferedInputStream(is);

										byte[] buffer = new byte[1024*64];
										int len =0;
										int total = 0;
										int totalFileLength = 0;
										// Without a Content-Length header the total passed to
										// listeners is 0, meaning the size is unknown.
										String contentLength = conn.getHeaderField("Content-Length");
										if(TextUtils.isEmpty(contentLength))
											totalFileLength = 0;
										else
											totalFileLength = conn.getContentLength();
										
										//写入文件
										long startTime = System.currentTimeMillis();

										while ((len = bis.read(buffer)) != -1) {
											fos.write(buffer, 0, len);
											total += len;
											long endTime = System.currentTimeMillis();
											// Progress is throttled to at most one report per 100
											// ms; the final report with done set to true is sent
											// after the loop.
											if(endTime - startTime > 100){
												startTime = endTime;
												if(callback != null){
													callback.onDownloadProcess(total, totalFileLength, false);
												}
											}
										}
										//关闭资源
										fos.close();
										bis.close();
										is.close();
										//保存是否成功
										if(total != 0){
											if(callback != null){
												//回调进度
												callback.onDownloadProcess(total, totalFileLength, true);
												// On success the final progress report comes before
												// onDownloadFinish, which carries the saved path.
												callback.onDownloadFinish(true, "sucess",savepath);
											}
										}else{
											if(callback != null){
												callback.onDownloadFinish(false, "下载文件失败!",null);
												callback.onDownloadFail("10004", "下载文件失败!");
											}
										}
									} catch (Exception e) {
										// Any exception, including HTTP or I/O errors, sends its
										// message through both callbacks.
										if(callback != null){
											callback.onDownloadFinish(false, e.getMessage(), null);
											callback.onDownloadFail("10004", "API内部错误:"+e.getMessage());
										}
									} finally {
										//出错时也关闭文件和连接
										closeQuietly(fos);
										// Runs after an exception too, so the output file and the
										// connection are released; the input streams are closed
										// only on the normal path.
										if (conn != null) conn.disconnect();
									}


								}

								@Override
								public void onFailed(Bundle result) {
									// Denial reports fail first and finish second, the reverse of
									// the order used in the streaming branches.
									if(callback != null){
										callback.onDownloadFail("10004", "未获取读写权限！");
										callback.onDownloadFinish(false, "未获得读写权限!", null);
									}
								}

							});
				}else{
					// Permission is already held, so the same steps run directly on the background
					// thread.
					OutputStream fos = null;
					try {
						//获取网络请求的输入流
						InputStream is = conn.getInputStream();
						//判断文件目录是否存在
						String folderpath = savepath.substring(0, savepath.lastIndexOf('/'));
						File distFolder = new File(folderpath);
						if (!distFolder.exists()) {
							distFolder.mkdirs();
						}
						File file = new File(savepath);
						fos = new FileOutputStream(
								file);
						BufferedInputStream bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024*64];
						int len = 0;
						int total = 0;
						int totalFileLength = 0;
						String contentLength = conn.getHeaderField("Content-Length");
						if(TextUtils.isEmpty(contentLength))
							totalFileLength = 0;
						else
							totalFileLength = conn.getContentLength();
						//写入文件
						long startTime = System.currentTimeMillis();
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;
							long endTime = System.currentTimeMillis();
							if(endTime - startTime > 100){
								startTime = endTime;
								if(callback != null){
									callback.onDownloadProcess(total, totalFileLength, false);
								}
							}
						}
						//关闭资源
						fos.close();
						bis.close();
						is.close();
						//保存是否成功
						if(total != 0){
							if(callback != null){
								//回调进度
								callback.onDownloadProcess(total, totalFileLength, true);
								callback.onDownloadFinish(true, "sucess",savepath);
							}
						}else{
							if(callback != null){
								callback.onDownloadFinish(false, "下载文件失败!",null);
								callback.onDownloadFail("10004", "下载文件失败!");
							}
						}
					} catch (Exception e) {
						if(callback != null){
							callback.onDownloadFinish(false, e.getMessage(), null);
							callback.onDownloadFail("10004", "API内部错误:"+e.getMessage());
						}
					} finally {
						//出错时也关闭文件和连接
						closeQuietly(fos);
						if (conn != null) conn.disconnect();
					}


				}
				// Nothing reads this value, since onPostExecute only calls super.
				return null;
			}
			@Override
			protected void onPostExecute(DownloadResult downloadResult) {
				super.onPostExecute(downloadResult);
			}
		};
		at.execute();
	}




    public class DownloadResult{
		boolean result;
    	String info;
    	String path;
    }

	/**
	 * Written by getReallyFileName on the background thread with the extension kept, and read by
	 * previewFileOnline's onPostExecute after that task has completed.
	 */
	private String previewFileName = "";

	/**
	 * Close errors are swallowed so cleanup in a finally block never replaces the original
	 * failure.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links before the comparison, so only a direct
	 * child of the folder passes; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File target) {
		try {
			File parent = target.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(folder.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * Tries three sources in turn: the Content-Disposition header, the path of the final URL after
     * redirects, then the original URL path. It returns the name without extension when the header
     * supplies one and sets previewFileName along the way; it returns null for an empty path and,
     * after an exception, whatever value had been set so far.
     */
    private String getReallyFileName(String path) {
        HttpURLConnection conn = null;
        String filename = "";
        try {
            if (path != null && path.length() >= 1) {
                URL myURL = new URL(path);
                conn = (HttpURLConnection) myURL.openConnection();
                conn.connect();
                // Reading the response code makes the request run, so getURL then reflects the
                // final address after any redirects.
                conn.getResponseCode();
                URL absUrl = conn.getURL();
                // 通过响应header，获取Content-Disposition
                filename = conn.getHeaderField("Content-Disposition");
                if (filename != null && !filename.contains("filename")) filename = ""; // e.g. just "inline": names no file

                if (!TextUtils.isEmpty(filename)) {
					// The whole header is URL-decoded first, so a percent-encoded name becomes
					// readable before it is split.
					filename = URLDecoder.decode(filename, "UTF-8");

					//区分Content-Disposition中的filename*和filename因为乱码问题，取法不同
			        String[] strArrs = filename.split(";");
			        int size = strArrs.length;
			        for(int i=0;i<size;i++){
			        	if(strArrs[i].contains("filename")){
							if(strArrs[i].contains("*=")){
								// For the charset'lang'value form the third quote-separated field
								// is the name: "UTF-8''a.pdf" splits into "UTF-8", "" and "a.pdf".
								filename = strArrs[i].split("\'")[2];
							}else{
								// The plain form takes the text after the last '='; a quoted value
								// keeps what lies between the first and last double quote, so "\"a
								// b.pdf\"" gives "a b.pdf".
								filename = strArrs[i].substring(strArrs[i].lastIndexOf("=") + 1);
								if(filename.startsWith("\"")){
									filename = filename.substring(filename.indexOf('\"') + 1,filename.lastIndexOf('\"'));
								}
							}
			        	}
			        }


                    // previewFileName keeps the extension, while filename drops everything from
                    // the last dot, so "report.v2.pdf" gives "report.v2".
                    previewFileName = filename;
                    if (filename.contains(".")) {
                        filename = filename.substring(0, filename.lastIndexOf("."));
                    }
                }

                // header中没有文件名时，取最终请求地址的路径
                if(TextUtils.isEmpty(filename) || filename.length()<1){
                    // Falls back to the final URL path, e.g. "/files/report.pdf", which is cut to
                    // its last segment below; in this case the extension is kept.
                    filename = absUrl.getPath();
                    previewFileName = filename;
                }

				Uri uri = Uri.parse(path);

                // Only reached when the final path was empty too; the last segment of the original
                // URL is used.
                if (TextUtils.isEmpty(filename)) {
                    filename = uri.getPath().substring(uri.getPath().lastIndexOf("/")+1,uri.getPath().length());
                    previewFileName = filename;
                }else{
                    // Otherwise both values are cut to the part after their last '/'.
                    previewFileName = previewFileName.substring(previewFileName.lastIndexOf("/")+1,previewFileName.length());
                    filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                }
            } else {
                filename = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return filename;
    }
    /**
	 * 异步预览文件  到主线程
	 */
	public void gotoPreviewLocal(boolean result, String path) {
		// A false result does nothing; what 1 is the only code the handler acts on.
		if(result){
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = path;
			doInMainThreadHandler.sendMessage(msg);
		}
	}
	/**
	 * Bound to the main looper, so previewFileLocal and openGmu run on the UI thread whichever
	 * thread called gotoPreviewLocal.
	 */
	Handler doInMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 1) {
                String path = (String) msg.obj;
                previewFileLocal(path,mFileTitle);
            }
        }
    };
}
