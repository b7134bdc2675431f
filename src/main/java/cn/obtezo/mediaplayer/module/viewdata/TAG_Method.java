/*
 * Constants for the top byte of a ViewModel tag. Each is a one-byte code shifted left by 24, so
 * its low 24 bits are zero.
 */
package cn.obtezo.mediaplayer.module.viewdata;

/**
 * The "method" byte of a ViewModel tag (bits 24-31): which property the tag's value sets.
 */
public interface TAG_Method {
	int TAG_VISIBILITY = 0x01000000;
	int TAG_INTSTATE = 0x02000000;
	int TAG_MAX = 0x03000000;
	int TAG_PROCESS = 0x04000000;
	int TAG_INTTIME = 0x05000000;
	int TAG_TEXT = 0x10000000;
	int TAG_SELECT = 0x20000000;
	int TAG_CLICKABLE = 0x21000000;
	int TAG_ENABLE = 0x22000000;
	int TAG_BOOLSTATE = 0x23000000;
	int TAG_BITMAP = 0x30000000;
	/**
	 * As an int this value is negative (Integer.MIN_VALUE), so test it by equality or by mask,
	 * never with less-than or greater-than.
	 */
	int TAG_LIST = 0x80000000;
}
