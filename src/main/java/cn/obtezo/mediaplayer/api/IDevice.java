/*
 * Callbacks that take the root path of a storage device as it appears or disappears.
 */
package cn.obtezo.mediaplayer.api;

/**
 * 存储设备挂载/卸载的接口
 */
public interface IDevice
{
	void deviceMounted(String devicePath);

	void deviceUnMounted(String devicePath);
}
