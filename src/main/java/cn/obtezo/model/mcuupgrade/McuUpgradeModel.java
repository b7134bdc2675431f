/*
 * Drives a firmware upgrade of a microcontroller module over Bluetooth and tracks the module's
 * code and version. Replies from the module enter through onRecvUpgradeMsg. It records the module
 * code and version, loads local hex images through two MCUFileRead instances and asks MCUFetchHex
 * for newer server files, whose answers return through the DownloadStatusCallBack methods.
 * Outgoing commands are wrapped by packAndMsg or packAndMsgUseSelectID into packets that end in a
 * checksum. When the module asks for data, one background thread streams frames from the chosen
 * image, sharing its position, count and pacing with the receive path through instance fields.
 */
package cn.obtezo.model.mcuupgrade;

import android.content.Context;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.myview.EditTextAlertDlg;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

/**
 * One shared instance holds all upgrade state, so the receive path, the sender thread, the dialogs
 * and the download callbacks all read and write the same fields.
 */
public class McuUpgradeModel implements DownloadStatusCallBack {
    private static McuUpgradeModel upgradeModel = null;

    /**
     * Eight-character module code taken from the module's replies; null until the first such
     * reply, and file loading and server checks wait for it.
     */
    String magicStringMCUString = null;
    /**
     * Module firmware version as reported; 0 means not yet known, and checkVersion keeps
     * requesting it while it stays 0.
     */
    int versionMCU = 0;
    /**
     * Set from the password dialog; passed to every server file check and appended to the version
     * text when non-empty.
     */
    String upgradePassword = null;

    private String strUpdateContent;
    /**
     * Versions the server announced for the system and bootloader images; 0 until
     * downloadUpdateContent reports them.
     */
    private int versionServiceSystem = 0;
    private int versionServiceBootloader = 0;
    /**
     * Limits the new-firmware tip to one showing per run of the app.
     */
    boolean haveShowUpgradeTips = false;
    /**
     * Counts startUpgrade calls that found no eligible image; the tenth opens the module UUID
     * dialog.
     */
    int clickCount = 0;

    /**
     * Built in recMCUMagicString from the module code; the two file names are also the keys
     * matched in the download callbacks.
     */
    String mcuSystemFileName;
    String mcuBootloaderFileName;
    String mcuSystemReqFlag;
    String mcuBootloaderReqFlag;
    static final int haveCustomStringVersion = 20160510;

    /**
     * Sender window: next frame index and frames still to send. The receive path overwrites both
     * on each frame request, and the sender thread reads and advances them.
     */
    int frameIndexNow = 0;
    int frameCountNow = 0;
    /**
     * Packet size the module last asked for; frameSizeGet turns it into a data chunk length.
     */
    int frameSizeNow = 0;
    /**
     * Set by frameSizeGet as a side effect, from 1 to 4, and scales every delay frameSendDelayGood
     * computes.
     */
    int frameSendDelayMul = 1;
    /**
     * Base per-frame delay in milliseconds, lowered after good sends and raised after resend
     * requests.
     */
    int frameSendDelayTime = 80;
    /**
     * Number of coming frames to send at the slower resend pace.
     */
    int frameSendDelayErrorCount = 0;

    /**
     * Checked and set under the instance lock in sendFrameDataSeq so that only one sender thread
     * runs at a time.
     */
    public boolean isThreadFrameSendRun = false;

    public byte[] lastMsg;

    String strMCUVersionDisplay = null;

    /**
     * Set once a server check has started, so later loads skip it until the password dialog clears
     * this flag.
     */
    boolean haveFetchMCUFile = false;

    /**
     * Set from the password dialog or a download callback and acted on at the start of the next
     * received message.
     */
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;

    private MCUFileRead mcuFileSystemRead = new MCUFileRead();
    private MCUFileRead mcuFileBootloaderRead = new MCUFileRead();

    /**
     * Ordinal of enumUpgradeHexType naming the image being streamed; set by the module's frame
     * request, read by the sender and the progress text.
     */
    public int enumUpgradeHexTypeWhat;

    /**
     * Created on first use; the class-level lock keeps two callers from each building an instance.
     */
    public static synchronized McuUpgradeModel getInstance() {
        if (null == upgradeModel) upgradeModel = new McuUpgradeModel();
        return upgradeModel;
    }

    /**
     * The positive button only opens the about page; no upgrade starts from this dialog.
     */
    public void showMCUUpgradeTips(String content) {
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("去看看", "下次吧");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                ViewModel.getIns().jumpPage(PageDefine.PAGE_ABOUT);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });

        dialogUtil.showDialog("有新的固件哦", content);
    }

    /**
     * Offers the local system image only if it is valid for the module code, carries that exact
     * code, the module version is known, the image is not newer than the server's announced
     * version, and it is newer than the module. Example: module 105, image 110, server 110 gives
     * true; image 105 gives false.
     */
    private boolean isCorrectUpgradeFile(){
        if (!mcuFileSystemRead.isValidFile(magicStringMCUString)) {
            return false;
        }

        if (null != magicStringMCUString && magicStringMCUString.equals(mcuFileSystemRead.magicStringFind)) {
            if (0 == versionMCU) {
                return false;
            }

            if (mcuFileSystemRead.version > versionServiceSystem) {
                return false;
            }

            if (mcuFileSystemRead.version <= versionMCU) {
                return false;
            }

            // For two specific module codes the tip appears once per run and, through shared
            // preferences, once per server version, so restarting the app does not repeat it for
            // the same release.
            if (!haveShowUpgradeTips) {
                if (magicStringMCUString.equals("HUDANSK0") || magicStringMCUString.equals("HUDA6AS0")) {
                    haveShowUpgradeTips = true;

                    SharedPreferenceUtil util = new SharedPreferenceUtil(ObtezoApplication.getInstance());
                    int showVersionCode = util.getServiceMCUVersion();
                    if (showVersionCode != versionServiceSystem) {
                        util.setServiceMCUVersion(versionServiceSystem);
                        showMCUUpgradeTips(strUpdateContent);
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Both checks run on every call; the system check passes the local image version, the
     * bootloader check passes 0. Answers arrive through the callback methods at the end of this
     * class.
     */
    public void checkUpgradeFile() {
        MCUFetchHex fetchHex = new MCUFetchHex();
        fetchHex.checkNewFile(this, upgradePassword, mcuSystemReqFlag, mcuSystemFileName, true, mcuFileSystemRead.version);

        MCUFetchHex fetchHex2 = new MCUFetchHex();
        fetchHex2.checkNewFile(this, upgradePassword, mcuBootloaderReqFlag, mcuBootloaderFileName, false, 0);
    }

    private void showUpgradeDialog(String content) {
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("升级", "以后再说");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                // Only moves the module into its bootloader; data transfer begins when the module
                // then sends frame requests.
                letMCUGoBootloader();
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });

        dialogUtil.showDialog("升级固件", content);
    }

    private void upgradePasswordShowEditText(Context context) {
        EditTextAlertDlg editTextAlertDlg = new EditTextAlertDlg(context);
        editTextAlertDlg.setButtonText("确定", "取消");

        editTextAlertDlg.show("请输入密码", new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String strInput) {
                Log.i("test", "input received");
                // The refetch is queued, not run here: the status request provokes a reply, and
                // onRecvUpgradeMsg performs the refetch when that reply arrives.
                upgradePassword = strInput;

                haveFetchMCUFile = false;
                needRefetchFile = true;
                reqMCUNowStatus();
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

    private void showUUIDDialog(String content) {
        Log.d("dialog", "showUUIDDialog");
        ShowDialogUtil dialogUtil = new ShowDialogUtil();
        dialogUtil.setButtonText("确定", "升级密码");
        dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
                // The negative button, not the positive one, opens the password entry.
                upgradePasswordShowEditText(ViewModel.getIns().getCurContext());
            }
        });

        dialogUtil.showDialog("模块UUID", content);
    }

    /**
     * Shows a confirmation with current and target versions when the image is eligible; otherwise
     * counts the call toward the hidden UUID dialog.
     */
    public void startUpgrade() {
        if (isCorrectUpgradeFile()) {
            String str = "当前：";
            str += String.format("%d", versionMCU);
            str += "\r\n";
            str += "可更新到：";
            str += String.format("%d", mcuFileSystemRead.version);
            str += "\r\n";
            str += strUpdateContent;
            str += "\r\n";

            str += "\r\n升级中不要退出APP，不要离开！";
            str += "\r\n升级中不要退出APP，不要离开！";
            str += "\r\n升级中不要退出APP，不要离开！";

            showUpgradeDialog(str);
        } else {
            // Every tenth ineligible call resets the counter and shows the module code and UUID,
            // but only if a UUID has been received.
            clickCount ++;
            if (clickCount >= 10) {
                clickCount = 0;
                if (CarModel.getInstance().devModule.getMcuUUID() != null) {
                    String str = "";
                    str += "Module:" + magicStringMCUString + "\r\n";
                    str += CarModel.getInstance().devModule.getMcuUUID();
                    showUUIDDialog(str);
                }
            }
        }
    }

    /**
     * Packet layout: FF 55, length byte equal to content length plus one, id 0x37, content,
     * checksum. Example: content 10 00 gives FF 55 03 37 10 00 4A.
     */
    private void packAndMsg(byte []content, int contentLen) {
        byte []newMsg = new byte[contentLen + 5];
        newMsg[0] = (byte) 0xFF;
        newMsg[1] = (byte) 0x55;
        newMsg[2] = (byte) (contentLen + 1);
        newMsg[3] = (byte) 0x37;
        System.arraycopy(content, 0, newMsg, 4, contentLen);

        int checkSum = 0;
        // The checksum sums the length byte, the id and the content, leaving out the two header
        // bytes, and keeps the low 8 bits: 03+37+10+00 = 4A.
        for (int i = 2; i < contentLen + 4; i++) {
            checkSum += newMsg[i] & 0xFF;
        }

        newMsg[contentLen+4] = (byte)(checkSum & 0xFF);

        BluetoothModel.getInstance().sendMessage(newMsg);
        
        // Only the content bytes are logged, not the header or checksum.
        StringBuilder builder = new StringBuilder(contentLen);
        for (byte b : content) {
            builder.append(String.format("%02X ", b));
        }
        Log.d("mcu_upgrade", "onSend: " + builder.toString());
    }

    /**
     * Same framing as packAndMsg but with the caller's id, and the finished packet is kept in
     * lastMsg.
     */
    private void packAndMsgUseSelectID(byte id, byte []content, int contentLen) {
        byte []newMsg = new byte[contentLen + 5];

        newMsg[0] = (byte) 0xFF;
        newMsg[1] = (byte) 0x55;
        newMsg[2] = (byte) (contentLen + 1);
        newMsg[3] = id;

        System.arraycopy(content, 0, newMsg, 4, contentLen);

        int checkSum = 0;
        for (int i = 2; i < contentLen + 4; i++) {
            checkSum += newMsg[i] & 0xFF;
        }

        newMsg[contentLen+4] = (byte)(checkSum & 0xFF);

        lastMsg = newMsg;

        BluetoothModel.getInstance().sendMessage(newMsg);

        StringBuilder builder = new StringBuilder(content.length);
        for (byte b : content) {
            builder.append(String.format("%02X ", b));
        }
        Log.d("mcu_upgrade", "onSend: " + builder.toString());
    }

    /**
     * Sub-command 10 00 asks for the module's current status; several paths send it only to
     * trigger a reply.
     */
    private void reqMCUNowStatus() {
        byte []content = new byte[2];

        content[0] = 0x10;
        content[1] = 0x00;

        packAndMsg(content, content.length);
    }

    /**
     * Sub-command 10 01 00 asks the module to enter its bootloader.
     */
    private void letMCUGoBootloader() {
        byte []content = new byte[3];

        content[0] = 0x10;
        content[1] = 0x01;
        content[2] = 0x00;

        packAndMsg(content, content.length);
    }

    /**
     * Answer to the module's 0x21 message: 0x20, image size in four bytes low first, CRC in four
     * bytes low first, then 1. Example: size 0x12345 is sent as 45 23 01 00. Nothing is sent when
     * the local image is not valid for the module code.
     */
    private void sendUpgradeSystemFileInfo() {
        if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
            int fileSize = mcuFileSystemRead.binData.length;
            int fileCrc = mcuFileSystemRead.binCRC;

            byte []content = new byte[10];

            content[0] = 0x20;
            content[1] = (byte)(fileSize & 0xFF);
            content[2] = (byte)((fileSize >> 8) & 0xFF);
            content[3] = (byte)((fileSize >> 16) & 0xFF);;
            content[4] = (byte)((fileSize >> 24) & 0xFF);;
            content[5] = (byte)(fileCrc & 0xFF);;
            content[6] = (byte)((fileCrc >> 8) & 0xFF);;
            content[7] = (byte)((fileCrc >> 16) & 0xFF);;
            content[8] = (byte)((fileCrc >> 24) & 0xFF);;
            content[9] = (byte)1;

            packAndMsg(content, content.length);
        }
    }

    private void sendUpgradeBootloaderFileInfo() {
        do {
            // Sent only when the server announced a bootloader version, the module firmware is at
            // least that version, a bootloader image is loaded and its required module code
            // matches; the layout matches the system info but starts with 0x28.
            if (versionServiceBootloader > 0 && versionMCU >= versionServiceBootloader && mcuFileBootloaderRead.haveBinData()) {
                if (null == magicStringMCUString || !magicStringMCUString.equals(mcuFileBootloaderRead.magicStringNeed)) {
                    break;
                }

                int fileSize = mcuFileBootloaderRead.binData.length;
                int fileCrc = mcuFileBootloaderRead.binCRC;

                byte []Am08msg = new byte[10];

                Am08msg[0] = 0x28;
                Am08msg[1] = (byte)(fileSize & 0xFF);
                Am08msg[2] = (byte)((fileSize >> 8) & 0xFF);
                Am08msg[3] = (byte)((fileSize >> 16) & 0xFF);;
                Am08msg[4] = (byte)((fileSize >> 24) & 0xFF);;
                Am08msg[5] = (byte)(fileCrc & 0xFF);;
                Am08msg[6] = (byte)((fileCrc >> 8) & 0xFF);;
                Am08msg[7] = (byte)((fileCrc >> 16) & 0xFF);;
                Am08msg[8] = (byte)((fileCrc >> 24) & 0xFF);;
                Am08msg[9] = (byte)1;

                packAndMsg(Am08msg, Am08msg.length);
            }
        } while (false);
    }

    private void frameSizeSet(int sizeNow) {
        frameSizeNow = sizeNow;
    }

    /**
     * Leaves two bytes of the requested size for the frame index and picks a delay multiplier.
     * Example: request 80 gives 73 data bytes and multiplier 4; request 40 gives 33 and 2.
     */
    private int frameSizeGet() {
        if (frameSizeNow >= 75) {
            frameSendDelayMul = 4;
            return 73;
        } else if (frameSizeNow >= 55) {
            frameSendDelayMul = 3;
            return 53;
        } else if (frameSizeNow >= 35) {
            frameSendDelayMul = 2;
            return 33;
        } else if (frameSizeNow >= 15) {
            frameSendDelayMul = 1;
            return 13;
        }

        frameSendDelayMul = 1;
        // Below 15 the chunk is the request minus the two index bytes, at multiplier 1.
        return (frameSizeNow - 2);
    }

    /**
     * Status 0 after a good send lowers the base delay by 1 down to 71; 1 leaves it; 2, a resend
     * request, raises it by 10 while under (1+mul)*33 and queues one slow frame. Any other value
     * only reads the delay.
     */
    private int frameSendDelayGood(int recStatus) {
        int sleepMS = 0;
        if (0 == recStatus) {
            if (frameSendDelayTime > 71) {
                frameSendDelayTime--;
            }
        } else if (1 == recStatus) {
        } else if (2 == recStatus) {
            if (frameSendDelayTime < (1+frameSendDelayMul) * 33) {
                frameSendDelayTime += 10;
            }

            frameSendDelayErrorCount++;
        }

        // A queued slow frame is consumed per call. Example at multiplier 4: slow pace is 5*33 =
        // 165 ms, else base 80 gives 85*4 = 340 ms.
        if (frameSendDelayErrorCount > 0) {
            frameSendDelayErrorCount--;
            sleepMS = (1+frameSendDelayMul) * 33;
        } else {
            sleepMS = (frameSendDelayTime + 5) * frameSendDelayMul;
        }

        int btdelay = 0;
        // A Bluetooth send buffer holding more than 8 messages raises the sleep to at least 600
        // ms.
        if (BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 8) {
            btdelay = 600;
        } else if (BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 9) {
            btdelay = 700;
        } else if (BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 10) {
            btdelay = 800;
        } else if (BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 11) {
            btdelay = 900;
        } else if (BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 12) {
            btdelay = 1000;
        }

        if (btdelay > sleepMS) {
            sleepMS = btdelay;
        }

        return sleepMS;
    }

    /**
     * Reads the packet id at index 3, after FF 55 and the length: data frames 0x38 or 0x39, or a
     * 0x37 packet whose sub-command is 0x30.
     */
    public boolean isUpgradeFrameData(byte []data) {
        return (0x38 == data[3] || 0x39 == data[3] || (0x37 == data[3] && 0x30 == data[4]));
    }

    /**
     * Builds one data frame: the index in two bytes, low first, then up to size image bytes
     * starting at index*size. Example: 1000-byte image, size 73, index 13 copies bytes 949 to 999,
     * 51 bytes. Returns false without sending when the selected image has no data.
     */
    private boolean sendFrameData(int index, int size)    {
        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            if (!mcuFileSystemRead.haveBinData()) return false;
        } else {
            if (!mcuFileBootloaderRead.haveBinData()) return false;
        }

        int each_frame_size = 0;

        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            each_frame_size = mcuFileSystemRead.binData.length - index*size;
        } else {
            each_frame_size = mcuFileBootloaderRead.binData.length - index*size;
        }

        if (each_frame_size <= 0) {
            each_frame_size = 0;
        }

        if (each_frame_size > size) {
            each_frame_size = size;
        }

        Log.d("mcu_frame", String.format("send %d", index));

        byte []msg = new byte[2+each_frame_size];
        msg[0] = (byte)(index & 0xFF);
        msg[1] = (byte)((index >> 8) & 0xFF);

        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            // Id 0x38 marks system image frames and 0x39 bootloader frames.
            System.arraycopy(mcuFileSystemRead.binData,index*size,msg,2,each_frame_size);
            packAndMsgUseSelectID((byte)0x38, msg, msg.length);
        } else {
            System.arraycopy(mcuFileBootloaderRead.binData,index*size,msg,2,each_frame_size);
            packAndMsgUseSelectID((byte)0x39, msg, msg.length);
        }


        return true;
    }

    /**
     * Starts the sender thread unless one is running; later requests only rewrite frameIndexNow
     * and frameCountNow, which the running thread picks up on its next pass.
     */
    private synchronized void sendFrameDataSeq() {
        if (isThreadFrameSendRun) {
            return;
        }

        isThreadFrameSendRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // The last check clears the flag in the same step, so a request that comes in
                    // now starts a new sender instead of being dropped.
                    synchronized (McuUpgradeModel.this) {
                        if (frameCountNow <= 0) {
                            isThreadFrameSendRun = false;
                            return;
                        }
                    }
                    frameCountNow--;

                    try {
                        // frameSizeGet is called per frame, so a new size from the module applies
                        // at once, and it sets the multiplier the sleep below uses.
                        if (sendFrameData(frameIndexNow, frameSizeGet())) {
                            frameIndexNow ++;

                            if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
                                showMCUVersion(true, frameIndexNow, mcuFileSystemRead.frameCountBinData(frameSizeGet()));
                            } else {
                                showMCUVersion(true, frameIndexNow, mcuFileBootloaderRead.frameCountBinData(frameSizeGet()));
                            }

                            Thread.sleep(frameSendDelayGood(0));
                            continue;
                        }

                        // Reached when the selected image has no data; the thread ends and clears
                        // its flag.
                        break;
                    } catch (InterruptedException e) {
                    }
                }

                isThreadFrameSendRun = false;
            }
        }, "sendFrameData").start();
    }

    public void reqMCUUUID() {
        byte []content = new byte[1];

        content[0] = 0x14;

        packAndMsg(content, content.length);
    }

    public void reqMCUVersion() {
        byte []content = new byte[1];

        content[0] = 0x12;

        packAndMsg(content, content.length);
    }

    /**
     * Builds the firmware text under the version view: target and current versions, live progress
     * while sending, or agency code and version when idle.
     */
    private void showMCUVersion(boolean isSending, int frameIndexNow, int frameCountAll) {
        do {
            if (frameCountAll > 0) {
                // Reaching the frame total counts as completion: the module version is set to the
                // image version and the text switches to the idle form.
                if (frameIndexNow >= frameCountAll) {
                    recMCUVersion(mcuFileSystemRead.version);
                    isSending = false;
                    break;
                }
            }
        } while (false);

        StringBuilder builder = null;
        if (isCorrectUpgradeFile()) {
            builder = new StringBuilder("  固件可更新到:");
            builder.append(String.format("%d", mcuFileSystemRead.version));
            builder.append("\r\n当前:");
        } else {
            builder = new StringBuilder("  固件版本: ");
        }

        if (isSending) {
            if (frameIndexNow >= (frameCountAll-1)) {
                builder.append(String.format("Finish!"));
            } else {
                if (enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal() == enumUpgradeHexTypeWhat) {
                    builder.append(String.format("BL "));
                }

                // Passing 99 here changes neither base delay, but it still consumes one queued
                // slow frame if any.
                builder.append(String.format("%d/%d@%dms@%d", frameIndexNow, frameCountAll, frameSendDelayGood(99), BluetoothModel.getInstance().btWorkingHandler.msgBuffCount));
            }
        } else {
            if (null != AppModel.getInstance().getAgencyCode() && AppModel.getInstance().getAgencyCode().length() > 0) {
                builder.append(AppModel.getInstance().getAgencyCode());
                builder.append(":");
            }

            builder.append(String.format("%d", versionMCU));
        }

        if (null != upgradePassword && upgradePassword.length() > 0) {
            builder.append(String.format("$%s", upgradePassword));
        }

        Log.i("device", "mcu v:" + builder.toString());

        if (null != strMCUVersionDisplay && strMCUVersionDisplay.equals(builder.toString())) {
            return;
        }

        ViewModel.getIns().setViewProperty(R.id.mcu_version, builder.toString());
        ViewModel.getIns().refreshView(R.id.mcu_version);
    }

    /**
     * Does nothing until the module code is known. Images are reread when forced or not loaded,
     * and the server check runs once until haveFetchMCUFile is cleared.
     */
    public void readAndFetchMCUUpgradeFile(boolean forceReload,boolean forceReFetch) {
        do {
            if (null == magicStringMCUString) {
                break;
            }

            if (forceReload || !mcuFileSystemRead.isValidFile(magicStringMCUString)) {
                mcuFileSystemRead.readHexFile(mcuSystemFileName, magicStringMCUString, true);
                if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
                    showMCUVersion(false, 0, 0);
                }
            }

            if (forceReload || !mcuFileBootloaderRead.haveBinData()) {
                mcuFileBootloaderRead.readHexFile(mcuBootloaderFileName, magicStringMCUString, false);
            }

            if (forceReFetch && !haveFetchMCUFile) {
                haveFetchMCUFile = true;
                checkUpgradeFile();
            }
        } while (false);
    }

    /**
     * Repeats of the same code are ignored. Example: code ABCD1234 yields mcu_ABCD1234.hex and
     * mcu_ABCD1234_Bootloader.hex.
     */
    private void recMCUMagicString(String sRecMagic) {
        do {
            if (null != magicStringMCUString && magicStringMCUString.equals(sRecMagic)) {
                break;
            }

            magicStringMCUString = sRecMagic;
            AppModel.getInstance().setModuleCode(magicStringMCUString);

            mcuSystemFileName = String.format("mcu_%s.hex", sRecMagic);
            mcuBootloaderFileName = String.format("mcu_%s_Bootloader.hex", sRecMagic);
            mcuSystemReqFlag  = String.format("mcu_%s", sRecMagic);
            mcuBootloaderReqFlag = String.format("mcu_%s_Bootloader", sRecMagic);

            readAndFetchMCUUpgradeFile(false,true);
            showMCUVersion(false, 0, 0);
        } while (false);
    }

    /**
     * Repeats of the same version are ignored; a new value triggers a reload or fetch and
     * refreshes the text.
     */
    private void recMCUVersion(int sRecVersion) {
        do {
            if (versionMCU == sRecVersion) {
                break;
            }

            versionMCU = sRecVersion;
            readAndFetchMCUUpgradeFile(false,true);
            showMCUVersion(false, 0, 0);

            // Only positive versions are published to AppModel.
            if (versionMCU > 0 && versionMCU != -1) {
                AppModel.getInstance().setModuleVersion(versionMCU);
            }
        } while (false);
    }

    /**
     * Sends the next missing handshake request in order: status while no module code, version
     * while it is 0, then the UUID if none is stored.
     */
    public void checkVersion() {
        if (null == magicStringMCUString) {
            reqMCUNowStatus();
        } else if (0 == versionMCU) {
            reqMCUVersion();
        } else if (-1 != versionMCU) {
            if (CarModel.getInstance().devModule.getMcuUUID() == null) {
                reqMCUUUID();
            }
        }

    }

    /**
     * msg starts at the packet id: msg[0] is 0x37 and msg[1] the sub-command. The result is 0 on
     * every path.
     */
    public int onRecvUpgradeMsg(byte []msg, int len) {
        int retflag = 0;
        do {
            if (len < 2) return 0;

            // Work queued by callbacks and dialogs runs here, on the receive path, before the
            // message is handled.
            if (needReloadFile) {
                needReloadFile = false;
                readAndFetchMCUUpgradeFile(true, false);
            }

            if (needRefetchFile) {
                needRefetchFile = false;
                showMCUVersion(false, 0, 0);
                readAndFetchMCUUpgradeFile(false, true);
            }

            byte b=msg[0];
            if (0x37 == b) {
                b = msg[1];
                switch (b) {
                    case 0x31:
                    case 0x33:
                        do {
                            if ((len < 9)) {
                                break;
                            }

                            if (0x31 == msg[1]) {
                                enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal();
                            } else {
                                enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal();
                            }

                            // Fields after the sub-command, low byte first. Example: 31 05 00 4B
                            // 00 00 0A 00 asks for system frames from index 5, size 75, mode 0,
                            // count 10.
                            int index = MCUUpgradeCommonFunction.getUnsignedByte(msg[2]) + (MCUUpgradeCommonFunction.getUnsignedByte(msg[3])<<8);
                            int size  = MCUUpgradeCommonFunction.getUnsignedByte(msg[4]) + (MCUUpgradeCommonFunction.getUnsignedByte(msg[5])<<8);
                            int mode  = MCUUpgradeCommonFunction.getUnsignedByte(msg[6]);
                            int count = MCUUpgradeCommonFunction.getUnsignedByte(msg[7]) + (MCUUpgradeCommonFunction.getUnsignedByte(msg[8])<<8);;

                            frameSizeSet(size);
                            if (mode == enumFrameReqMode.enumFrameReqModeLost.ordinal()) {
                                Log.d("mcu_frame", String.format("rec lost %d", index));
                                frameSendDelayGood(2);//重发的等待慢点

                                frameCountNow = count;
                                frameIndexNow = index;
                            } else if (mode == enumFrameReqMode.enumFrameReqModeNormal.ordinal()) {
                                Log.d("mcu_frame", String.format("rec normal %d", index));
                                // A normal request that does not start where the sender would have
                                // continued counts as a resend and slows the pace.
                                if (frameIndexNow + frameCountNow != index) {
                                    frameSendDelayGood(2);//重发的等待慢点
                                } else {
                                    frameSendDelayGood(1);
                                }

                                frameCountNow = count;
                                frameIndexNow = index;
                            }

                            sendFrameDataSeq();
                        } while (false);
                        break;
                    // Module code is read from bytes 3 to 10, so at least 11 bytes are needed.
                    case 0x11: //获取模块编号
                        do {
                            if (len < 11) {
                                break;
                            }

                            byte []temp = new byte[8];
                            System.arraycopy(msg, 3, temp, 0, 8);
                            String str = new String(temp);
                            recMCUMagicString(str);
                        } while (false);
                        break;
                    // The module is ready for the bootloader image: take its code from bytes 2 to
                    // 9, then send the bootloader image info.
                    case 0x29:
                        do {
                            if (len < 10) {
                                break;
                            }

                            byte []temp = new byte[8];
                            System.arraycopy(msg, 2, temp, 0, 8);

                            String str = new String(temp);
                            recMCUMagicString(str);

                            sendUpgradeBootloaderFileInfo();
                        } while (false);
                        break;
                    // The module is ready for the system image: take its code, then send the size
                    // and CRC.
                    case 0x21:
                        do {
                            if (len < 10) {
                                break;
                            }

                            byte[] temp = new byte[8];
                            System.arraycopy(msg, 2, temp, 0, 8);

                            String str = new String(temp);
                            recMCUMagicString(str);

                            sendUpgradeSystemFileInfo();
                        } while (false);
                        break;
                    case 0x13:
                        do {
                            if (len < 10) {
                                break;
                            }

                            byte[] newMsg = new byte[8];
                            System.arraycopy(msg, 2, newMsg, 0, 8);
                            // The eight version bytes are turned into one int by
                            // MCUUpgradeCommonFunction.
                            int recVersion = MCUUpgradeCommonFunction.transVersionToInt(newMsg);
                            recMCUVersion(recVersion);
                        } while (false);
                        break;

                    case 0x15:
                        do {
                            StringBuilder builder = new StringBuilder();
                            // Hex-encodes everything after the sub-command up to the array's
                            // length, not up to len.
                            for (int i = 2; i < msg.length; i++) {
                                builder.append(String.format("%02x", msg[i]));
                            }

                            CarModel.getInstance().devModule.setMcuUUID(builder.toString());
                        } while (false);
                        break;
                }
            }
        } while (false);

        // Runs after every message of two or more bytes, so each reply drives the next handshake
        // step.
        checkVersion();

        return retflag;
    }

    @Override
    public void downloadUpdateContent(String fileKey, String updateContent, int version) {
        if (fileKey.equals(mcuSystemFileName)) {
            strUpdateContent = updateContent;
            versionServiceSystem = version;
        } else if (fileKey.equals(mcuBootloaderFileName)) {
            versionServiceBootloader = version;
        }
    }

    @Override
    public void downloadServiceFileInfo(String fileKey, String fileName, String fileAuth, int fileSize) {
        if (fileKey.equals(mcuSystemFileName)) {
            new MCUFetchHex().downloadFile(this, fileName, fileAuth, fileKey);
        } else if (fileKey.equals(mcuBootloaderFileName)) {
            new MCUFetchHex().downloadFile(this, fileName, fileAuth, fileKey);
        }
    }

    @Override
    public void downloadLocalIsNew(String fname) {
        showMCUVersion(false, 0, 0);
    }

    @Override
    public void downloadReloadFile(String fname) {
        // The reload waits for the module's reply to the status request, then runs in
        // onRecvUpgradeMsg.
        needReloadFile = true;
        reqMCUNowStatus();
    }
}
