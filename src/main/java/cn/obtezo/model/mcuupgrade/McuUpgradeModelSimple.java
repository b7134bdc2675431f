/*
 * Drives a firmware upgrade of a connected module over Bluetooth, working out which package file
 * it needs, reading that package from external storage and streaming it in chunks on request.
 * Outgoing commands are wrapped into frames by packAndMsg. Incoming replies arrive through
 * onRecvUpgradeMsg, which updates the shared state and then calls checkVersion, so each answer
 * triggers the next query: magic string, then version, then UUID. Once both the magic string and
 * the version are known, readAndFetchMCUUpgradeFile loads the local package and asks MCUFetchHex
 * to check for a newer one. MCUFetchHex reports back through the DownloadStatusCallBack methods,
 * and some of those only set flags that the next received message acts on.
 */
package cn.obtezo.model.mcuupgrade;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.myview.EditTextAlertDlg;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class McuUpgradeModelSimple implements DownloadStatusCallBack {

    /**
     * Single shared instance, created lazily by the synchronized getInstance, so every caller
     * reads and changes the same upgrade state.
     */
    private static McuUpgradeModelSimple upgradeModelSimple;
    /**
     * Update notes from the last downloadUpdateContent callback, shown in the download and
     * start-upgrade dialogs.
     */
    private String strUpdateContent;

    public synchronized static McuUpgradeModelSimple getInstance() {
        if (upgradeModelSimple == null) {
            upgradeModelSimple = new McuUpgradeModelSimple();
        }
        return upgradeModelSimple;
    }

    /**
     * Magic string last reported by the module; null until the first 0x11 or 0x21 reply, and most
     * steps do nothing while it is null.
     */
    String magicStringMCUString = null;

    /**
     * Whole package file held in memory; only replaced when readAndFetchMCUUpgradeFile reads a
     * non-empty file.
     */
    byte[] pakData = null;
    /**
     * Lowercase hex MD5 of pakData, padded to 32 characters.
     */
    String pakMD5 = null;
    /**
     * Magic string that pakData was loaded for; sendPakData refuses to send when it differs from
     * the module's current one.
     */
    String pakMagicString = null;
    int versionMCU = 0;
    /**
     * Package version read little-endian from bytes 8 to 11 of the file.
     */
    int versionFile = 0;
    int versionService = 0;
    String upgradePassword = null;
    int upgradeRemainTime = 0;
    /**
     * Version the module says it is ready to switch to; nonzero only when it is higher than
     * versionMCU.
     */
    int readyForUpgradeVersion = 0;
    String strMCUVersionDisplay = null;
    /**
     * Makes the server check happen at most once, until a password entry clears it.
     */
    boolean haveFetchMCUFile = false;
    /**
     * Set by callbacks and consumed by the next incoming message, which then reloads the file or
     * fetches again.
     */
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;

    private String genFileNameByMagicString(String magicString) {
        return String.format("mcu_%s.pak",magicString);
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. The separator is added
     * so that "/sdcard2/x" does not count as inside "/sdcard".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private String genreqFlagByMagicString(String magicString) {
        return String.format("mcu_%s", magicString);
    }

    public void checkUpgradeFile(String MagicStringMCUString) {
        // The request flag and the local file name are both built from the magic string. The
        // current versionFile is passed so the remote side can compare it against its own.
        new MCUFetchHex().checkNewFile(this,upgradePassword,genreqFlagByMagicString(MagicStringMCUString),genFileNameByMagicString(MagicStringMCUString),true, versionFile);
    }

    /**
     * Builds the status text for the mcu_version view. The sendOfs and entrance id values only
     * matter for resume progress and the step label.
     */
    private void showMCUVersion(boolean showResumeData, int sendOfs, int enumSimpleUpgradeEntranceId)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("  固件版本: ");
        if (versionMCU > 0){
            builder.append(String.format("%d", versionMCU));
        }
        if (readyForUpgradeVersion > 0){
            builder.append(String.format("\r\n  已准备好更新到：%d，点击更新。",readyForUpgradeVersion));
            // Side effect: whenever a pending version is shown, the non-forced start request is
            // sent to the module again.
            reqMCUStartUpgrade(false);
        }
        else{
            if (showResumeData && pakData != null && pakData.length > 0){
                builder.append("。支持断点续传。");
                // Progress is in 4096-byte blocks. For example, sendOfs 10000 with a 81920-byte
                // package shows "2.1808/20".
                builder.append(String.format("\r\n  %d.%d/%d。",sendOfs/4096,sendOfs%4096,pakData.length/4096));

                if (upgradeRemainTime > 0){
                    // Example: 3725 seconds gives 1 hour and 2 minutes. Seconds are shown only
                    // when under a minute.
                    if (upgradeRemainTime >= 3600){
                        builder.append(String.format("估计：%d时%d分。",upgradeRemainTime/3600,upgradeRemainTime%3600/60));
                    }else if (upgradeRemainTime >= 60){
                        builder.append(String.format("估计：%d分。",upgradeRemainTime%3600/60));
                    }else{
                        builder.append(String.format("估计：%d秒。",upgradeRemainTime%60));
                    }
                }

            }
            // Zero means no step label; the ids are distinct ordinals, so at most one label is
            // added.
            if (enumSimpleUpgradeEntranceId > 0){
                if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal()){
                    builder.append("\r\n  Request");
                }if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal()){
                    builder.append("\r\n  Response");
                }if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal()){
                    builder.append("\r\n  Refetch");
                }if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal()){
                    builder.append("\r\n  Download");
                }if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal()){
                    builder.append("\r\n  Reload");
                }if (enumSimpleUpgradeEntranceId == enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal()){
                    builder.append("\r\n  Finish");
                }
            }
        }

        String verText = builder.toString();
        // The view is refreshed only when the text differs from strMCUVersionDisplay.
        if (strMCUVersionDisplay == null || !strMCUVersionDisplay.equals(verText)) {
            ViewModel.getIns().setViewProperty(R.id.mcu_version, verText);
            ViewModel.getIns().refreshView(R.id.mcu_version);
        }
    }

    /**
     * Needs both the magic string and a nonzero module version, because the file name depends on
     * the first and sendFileInfo checks the second.
     */
    public void readAndFetchMCUUpgradeFile(boolean show, boolean fetchIfNoFileExisted)
    {
        if (magicStringMCUString == null)
            return;

        if (versionMCU == 0)
            return;

        // The file is read again when a reload is forced or nothing has been loaded yet.
        if (show || pakData == null)
        {
            try {
                File baseDir = Environment.getExternalStorageDirectory();
                File file = new File(baseDir, genFileNameByMagicString(magicStringMCUString));
                // Only reads the file when it resolves under the storage root, so a magic string
                // containing "../" cannot point outside it.
                if (isInsideDir(baseDir, file) && file.isFile())
                {
                    FileInputStream inStream = new FileInputStream(file);
                    // The buffer is sized from available(), and the whole file is then held in
                    // pakData.
                    int fileSize = inStream.available();
                    if (fileSize > 0) {
                        byte readbuffer[] = new byte[fileSize];
                        inStream.read(readbuffer);
                        pakData = readbuffer;
                        pakMagicString = magicStringMCUString;
                        // Little-endian version field. For example, bytes 2C 01 00 00 give 300.
                        versionFile = MCUUpgradeCommonFunction.getUnsignedByte(pakData[8]) + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[9])<<8)+(MCUUpgradeCommonFunction.getUnsignedByte(pakData[10])<<16)+(MCUUpgradeCommonFunction.getUnsignedByte(pakData[11])<<24);
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(pakData);
                        pakMD5 = new BigInteger(1, md.digest()).toString(16);
                        // BigInteger drops leading zero digits, so a digest starting with 0x0A
                        // gives 31 characters and one "0" is put in front.
                        while (pakMD5.length()<32) {
                            pakMD5 = "0" + pakMD5;
                        }
                        // Tells the module the package size and hash right after loading;
                        // sendFileInfo itself skips this if the file is older than the module
                        // firmware.
                        sendFileInfo(pakData.length,pakMD5);
                    }
                    inStream.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The server check runs once per haveFetchMCUFile cycle, even if a local file was just
        // loaded.
        if (fetchIfNoFileExisted) {
            if (!haveFetchMCUFile) {
                haveFetchMCUFile = true;
                showMCUVersion(false,0, enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal());
                checkUpgradeFile(magicStringMCUString);
            }
        }
    }

    /**
     * Reacts only to a changed magic string. It records it as the module code, then tries to load
     * and fetch the matching package.
     */
    private void recMCUMagicString(String MagicStringMCUString) {
        if (magicStringMCUString == null || !magicStringMCUString.equals(MagicStringMCUString)) {
            magicStringMCUString = MagicStringMCUString;
            AppModel.getInstance().setModuleCode(magicStringMCUString);
            readAndFetchMCUUpgradeFile(false,true);
        }
    }

    /**
     * A changed version triggers a reload and a fetch attempt, because readAndFetchMCUUpgradeFile
     * returned early while the version was 0.
     */
    private void recMCUVersion(int ver){
        if (versionMCU != ver){
            versionMCU = ver;
            readAndFetchMCUUpgradeFile(false,true);
            showMCUVersion(false,0,0);
            if(versionMCU > 0 && versionMCU != -1)
                AppModel.getInstance().setModuleVersion(versionMCU);
        }
    }

    /**
     * Frame layout: FF 55, length byte (payload length + 1), 3A, payload, checksum. The checksum
     * is the low byte of the sum from the length byte through the payload. For example, payload
     * {12} gives FF 55 02 3A 12 4E.
     */
    private void packAndMsg(byte[] data, int len) {
        byte[] pak = new byte[len+5];
        pak[0] = (byte)0xFF;
        pak[1] = (byte)0x55;
        // Only one length byte exists, so payloads must stay below 255 bytes; the largest sent
        // here is 205.
        pak[2] = (byte)(len+1);
        pak[3] = (byte)0x3A;
        System.arraycopy(data, 0, pak, 4, len);
        int sum = 0;
        for (int i=2;i<(4+len);i++) {
            sum += pak[i]&0xFF;
        }
        pak[len+4] = (byte)(sum&0xFF) ;

        BluetoothModel.getInstance().sendMessage(pak);
        StringBuilder builder = new StringBuilder(len);
        for (byte m : data) {
            builder.append(String.format("%02X ", m));
        }
        Log.d("mcu_upgrade","onSend: "+builder.toString());
    }

    private void reqMCUMagicString() {
        byte[] data = {0x10,0x00};
        packAndMsg(data, data.length);
    }

    private void reqMCUVersion() {
        byte[] data = {0x12};
        packAndMsg(data, data.length);
    }

    private void reqMCUUUID() {
        byte[] data = {0x14};
        packAndMsg(data, data.length);
    }

    /**
     * Payload: command 0x16, 4-byte little-endian size, 32 ASCII MD5 characters right-aligned and
     * padded with '0', then the 4-byte little-endian file version, 41 bytes in all.
     */
    private void sendFileInfo(int pakLen, String md5String) {
        if (pakLen == 0 || (md5String == null))
            return;

        int md5Len = md5String.length();
        if (md5Len > 32)
            return;

        // Nothing is announced unless both versions are known and the file is not older than the
        // module firmware.
        if (versionFile == 0 || versionMCU == 0 || versionFile < versionMCU) {
            return;
        }

        byte[] data = new byte[41];
        data[0] = 0x16;
        data[1] = (byte)(pakLen&0xff);
        data[2] = (byte)((pakLen>>8)&0xff);
        data[3] = (byte)((pakLen>>16)&0xff);
        data[4] = (byte)((pakLen>>24)&0xff);
        for (int i=0;i<32;i++) {
            data[5+i] = 0x30;
        }

        for (int i=0;i<md5Len;i++) {
            data[5+32-md5Len+i] = (byte)md5String.charAt(i);
        }

        data[37] = (byte)((versionFile)&0xff);
        data[38] = (byte)((versionFile>>8)&0xff);
        data[39] = (byte)((versionFile>>16)&0xff);
        data[40] = (byte)((versionFile>>24)&0xff);

        packAndMsg(data, data.length);
    }

    /**
     * Sends one chunk that the module asked for in a 0x21 reply. Returns false when nothing was
     * sent, so the caller skips the progress update.
     */
    private boolean sendPakData(int sendOfs, int sendLen) {
        if (pakData == null)
            return false;

        // Stops a package loaded for a different module from being streamed after the magic string
        // changes.
        if (!magicStringMCUString.equals(pakMagicString)) {
            return false;
        }

        if (versionFile == 0 || versionMCU == 0 || versionFile < versionMCU) {
            return false ;
        }

        // The length is clamped to the file end and then to 200 bytes. For example, a 1000-byte
        // file with offset 900 and length 256 sends 100 bytes, and offset 0 with length 256 sends
        // 200.
        if ((sendOfs+sendLen) > pakData.length) {
            sendLen = pakData.length-sendOfs;
        }

        if (sendLen <= 0)
            return false;

        if (sendLen > 200) {
            sendLen = 200;
        }

        byte[] data = new byte[205];
        data[0] = 0x20;
        data[1] = (byte)(sendOfs&0xff);
        data[2] = (byte)((sendOfs>>8)&0xff);
        data[3] = (byte)((sendOfs>>16)&0xff);
        data[4] = (byte)((sendOfs>>24)&0xff);

        for (int i=0;i<sendLen;i++) {
            if ((sendOfs+i) < pakData.length) {
                data[5+i] = pakData[sendOfs+i];
            }
            else {
                data[5+i] = (byte)0xff;
            }
        }

        // Only the header and the clamped data are sent, not the whole 205-byte buffer.
        packAndMsg(data, 5+sendLen);

        return true;
    }

    /**
     * A forced start sends 0x00 in the last byte and resets both versions to 0. The next
     * checkVersion therefore asks the module for its version again.
     */
    private void reqMCUStartUpgrade(boolean force) {
        byte[] data = new byte[3];
        data[0] = 0x30;
        data[1] = 0x01;
        if (force){
            data[2] = 0x00;
            readyForUpgradeVersion = 0;
            versionMCU = 0;
        }
        else{
            data[2] = 0x01;
        }
        packAndMsg(data, data.length);
    }


    /**
     * Asks for one missing item per call, in a fixed order: magic string, then version, then UUID.
     * A version of -1 stops further requests.
     */
    public void checkVersion() {
        if (magicStringMCUString == null) {
            reqMCUMagicString();
            return;
        }

        if (versionMCU == 0) {
            reqMCUVersion();
            return;
        }

        if (versionMCU != -1) {
            if( CarModel.getInstance().devModule.getMcuUUID() == null)
                reqMCUUUID();
            return;
        }
    }

    /**
     * Always returns 0. The reply's command byte sits at data[1] after the 0x3A marker at data[0].
     */
    public int onRecvUpgradeMsg(byte[] data, int len) {
        int sendOfs = 0;
        int sendLen = 0;

        StringBuilder builder = new StringBuilder(data.length);
        for (byte m : data) {
            builder.append(String.format("%02X ", m));
        }
        Log.d("mcu_upgrade_simple","onReceived: "+builder.toString());
        if (len < 2){
            return 0;
        }

        // Work deferred from the download callbacks happens here, before the message itself is
        // handled.
        if (needReloadFile){
            needReloadFile = false;
            showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());
            readAndFetchMCUUpgradeFile(true, false);
        }

        if (needRefetchFile){
            needRefetchFile = false;
            showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal());
            readAndFetchMCUUpgradeFile(false, true);
        }

        if ((byte)0x3A == data[0]) {
            switch (data[1]) {
                case (byte)0x11:
                    if (len >= 10) {
                        // The magic string is taken as 8 raw bytes converted with the platform's
                        // default charset.
                        byte[] MagicStringMCU = {data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9]};
                        String strMagicStringMCU = new String(MagicStringMCU);
                        recMCUMagicString(strMagicStringMCU);
                    }
                    break;

                case (byte)0x13:
                    if (len >= 10) {
                        byte[] pushStateVersion = {data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9]};
                        int version = MCUUpgradeCommonFunction.transVersionToInt(pushStateVersion);
                        recMCUVersion(version);
                    }
                    break;
                case (byte)0x15:
                    StringBuilder builder1 = new StringBuilder();
                    // The UUID hex string is built from every byte of the array after index 1, not
                    // limited by len.
                    for(int i = 2;i < data.length;i++){
                        builder1.append(String.format("%02x",data[i]));
                    }
                    CarModel.getInstance().devModule.setMcuUUID(builder1.toString());
                    break;
                case (byte)0x21:
                    if (len >= 16) {
                        byte[] MagicStringMCU = {data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9]};
                        String strMagicStringMCU = new String(MagicStringMCU);
                        recMCUMagicString(strMagicStringMCU);
                        // The chunk request carries the magic string again, then a 4-byte
                        // little-endian offset and a 2-byte little-endian length.
                        sendOfs = MCUUpgradeCommonFunction.getUnsignedByte(data[10]) + (MCUUpgradeCommonFunction.getUnsignedByte(data[11])<<8)+(MCUUpgradeCommonFunction.getUnsignedByte(data[12])<<16)+(MCUUpgradeCommonFunction.getUnsignedByte(data[13])<<24);
                        sendLen = MCUUpgradeCommonFunction.getUnsignedByte(data[14]) + (MCUUpgradeCommonFunction.getUnsignedByte(data[15])<<8);
                        if (sendPakData(sendOfs,sendLen)) {
                            showMCUVersion(true,sendOfs,0);
                        }
                    }
                    break;
                case (byte)0x17:
                    // The module asks for the file information again; it is resent only when a
                    // package is loaded.
                    if ((pakData != null) && (pakMD5 != null))
                        sendFileInfo(pakData.length, pakMD5);
                    break;
                case (byte)0x31:
                    if(1 == data[2] && len >= 7){
                        readyForUpgradeVersion = MCUUpgradeCommonFunction.getUnsignedByte(data[3]) + (MCUUpgradeCommonFunction.getUnsignedByte(data[4])<<8)+(MCUUpgradeCommonFunction.getUnsignedByte(data[5])<<16)+(MCUUpgradeCommonFunction.getUnsignedByte(data[6])<<24);
                        // A ready version that is not newer than the running firmware is dropped.
                        // A newer one clears the remaining-time estimate.
                        if(readyForUpgradeVersion <= versionMCU){
                            readyForUpgradeVersion = 0;
                        }else{
                            upgradeRemainTime = 0;
                        }
                        showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal());
                    }
                    break;
                case (byte)0x23:
                    // Remaining time in seconds, 4 bytes little-endian, used only by the progress
                    // text.
                    upgradeRemainTime = MCUUpgradeCommonFunction.getUnsignedByte(data[2]) + (MCUUpgradeCommonFunction.getUnsignedByte(data[3])<<8)+(MCUUpgradeCommonFunction.getUnsignedByte(data[4])<<16)+(MCUUpgradeCommonFunction.getUnsignedByte(data[5])<<24);
                    break;
            }
        }

        // Runs after every message of length 2 or more, so each reply triggers the next query.
        checkVersion();

        return 0;
    }

    private void upgradePasswordShowEditText(Context ctx) {
        EditTextAlertDlg editTextAlertDlg = new EditTextAlertDlg(ctx);
        editTextAlertDlg.setButtonText("确定","取消");
        editTextAlertDlg.show("请输入密码", new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String editText) {
                Log.i("test", "input received");
                // The password is kept for later checkUpgradeFile calls. Clearing haveFetchMCUFile
                // and setting needRefetchFile makes the next incoming message run a new server
                // check.
                upgradePassword = editText;
                haveFetchMCUFile = false;
                needRefetchFile = true;
            }

            @Override
            public void onNegative() {
                Log.i("test", "cancel");
            }

            @Override
            public void onDismiss() {
                Log.i("test", "onDismiss");
            }
        });
    }

    private void showUUIDDialog( String str){
        Log.d("dialog","showUUIDDialog");
        ShowDialogUtil dialog = new ShowDialogUtil();
        dialog.setButtonText("确定","升级密码");
        dialog.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog","onPositive");
            }

            @Override
            public void onNegative() {
                Log.d("dialog","onNegative");
                // The negative button of the UUID dialog opens the password prompt instead of
                // closing it.
                upgradePasswordShowEditText(ViewModel.getIns().getCurContext());
            }
        });
        dialog.showDialog("模块UUID" , str);
    }

    public void showMCUUpgradeStartAsk() {
        ShowDialogUtil dialog = new ShowDialogUtil();
        dialog.setButtonText("更新", "不要");
        dialog.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                // The forced start clears readyForUpgradeVersion, so the refresh that follows
                // drops the "ready" line.
                reqMCUStartUpgrade(true);
                showMCUVersion(false, 0, 0);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });
        dialog.showDialog("已准备好新的固件","更新内容：\r\n"+strUpdateContent+"\r\n是否更新？");
    }

    int clickCount = 0;
    /**
     * Tapping offers the start dialog only while a newer ready version is pending. The tap counter
     * keeps counting either way.
     */
    public void startUpgrade(){
        if (readyForUpgradeVersion > 0){
            showMCUUpgradeStartAsk();
        }

        // Ten taps open the module UUID dialog
        clickCount++;
        if(clickCount >= 10){
            clickCount = 0;
            if ((CarModel.getInstance().devModule.getMcuUUID() != null)){
                showUUIDDialog("Module:"+magicStringMCUString+"\r\n"+CarModel.getInstance().devModule.getMcuUUID());
            }
        }
    }

    @Override
    public void downloadUpdateContent(String file,String str,int version){
        showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal());
        strUpdateContent = str;
        versionService = version;
    }

    @Override
    public void downloadServiceFileInfo(String fileName, String md5, String url, int size) {
        showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal());
        // Starts the download straight away, without the ask dialog below.
        new MCUFetchHex().downloadFile(this,md5,url,fileName);
    }

    @Override
    public void downloadLocalIsNew(String file) { }

    @Override
    public void downloadReloadFile(String file) {
        showMCUVersion(false,0,enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());
        needReloadFile = true;
    }

    public void showMCUUpgradeFileDownloadAskTips(String file,String md5,String url,int size){
        Log.d("dialog","showMCUUpgradeFileDownloadAskTips");
        ShowDialogUtil dialog = new ShowDialogUtil();
        dialog.setButtonText("马上下载","下次吧");
        dialog.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog","onPositive");
                new MCUFetchHex().downloadFile(McuUpgradeModelSimple.this,md5,url,file);
            }

            @Override
            public void onNegative() {
                Log.d("dialog","onNegative");
            }
        });
        // Size in megabytes with one decimal. For example, 1572864 bytes shows "1.5MB".
        dialog.showDialog("有新的固件哦，是否下载","更新内容：\r\n"+strUpdateContent+"\r\n文件大小：\r\n"+String.format("%.1fMB",size/1024.0/1024.0));
    }
}
