/*
 * Callbacks for the outcomes of a download check, each naming its file by fileKey.
 */
package cn.obtezo.model.mcuupgrade;

public interface DownloadStatusCallBack {
	void downloadUpdateContent(String fileKey, String updateContent, int version);

	void downloadLocalIsNew(String fileKey);

	void downloadServiceFileInfo(String fileKey, String md5, String url, int size);

	void downloadReloadFile(String fileKey);
}
