/*
 * Stages of the simple MCU upgrade; None must stay first, since ordinal 0 carries meaning.
 */
package cn.obtezo.model.mcuupgrade;

// ordinal 0 means no status line
public enum enumSimpleUpgradeStatus {
	enumSimpleUpgradeNone,
	enumSimpleUpgradeRequest,
	enumSimpleUpgradeResponse,
	enumSimpleUpgradeRefetch,
	enumSimpleUpgradeDownload,
	enumSimpleUpgradeReload,
	enumSimpleUpgradeFinish
}
