package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.entity.FileInfo;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders files by type, then files of the same type by name. Names are lowercased with the default
 * locale and compared one char at a time. Names must be non-null.
 */
public class FileComparator implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo arg0, FileInfo arg1) {
		if (arg0.getFileType() != arg1.getFileType()) {
			return arg0.getFileType().compareTo(arg1.getFileType());
		}
		String cMineVal = arg0.getFileName().toLowerCase(Locale.getDefault());
		String cOtherVal = arg1.getFileName().toLowerCase(Locale.getDefault());

		int iMinLength = arg0.getFileName().length();
		int iOtherLength = arg1.getFileName().length();
		int iLength = (iMinLength >= iOtherLength) ? iOtherLength : iMinLength;
		for (int i = 0; i < iLength; i++) {
			char mineChar = cMineVal.toCharArray()[i];
			char otherChar = cOtherVal.toCharArray()[i];
			if (mineChar > otherChar) {
				return 1;
			} else if (mineChar < otherChar) {
				return -1;
			}
		}

		return cMineVal.compareTo(cOtherVal);
	}
}
