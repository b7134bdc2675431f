/*
 * Image type of an upgrade; System must stay first, as its ordinal matters.
 */
package cn.obtezo.model.mcuupgrade;

// ordinal 0 (system) is the one BluetoothModel treats as "flashing, only frames pass"
public enum enumUpgradeHexType {
	enumUpgradeHexTypeSystem,
	enumUpgradeHexTypeBootloader
}
