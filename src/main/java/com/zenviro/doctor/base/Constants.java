/*
 * Shared lookup tables and paths: label arrays for pickers, code arrays sized to match two of
 * them, hour labels from 00:00 to 24:00, and external-storage folders for sound, video, images and
 * update downloads.
 */
package com.zenviro.doctor.base;

import android.os.Environment;

/**
 * Interface fields are implicitly public static final, so each array and path is one shared value
 * computed when the interface is first initialized. The storage paths therefore reflect the
 * external storage directory at that moment.
 */
public interface Constants {
	
	/**
	 * 记录类型数组
	 */
	String[] recordTypeNames = new String[]{"首诊", "复诊", "入院", "出院", "手术", "影像", "化验", "体征", "病历", "处方医嘱", "其他"};
	/**
	 * 记录类型编码数组
	 */
	int[] recordTypeCodes = createRecordTypeCodes();
	
	/**
	 * Builds count + 1 = 11 slots to match the 11 record type names. Slots 0 to 9 get 1 to 10, and
	 * slot 10 is never assigned, so it keeps Java's default 0.
	 */
	private static int[] createRecordTypeCodes() {
		int count = 10;
		int[] codes = new int[count+1];
		codes[0] = 1;
		codes[1] = 2;
		codes[2] = 3;
		codes[3] = 4;
		codes[4] = 5;
		codes[5] = 6;
		codes[6] = 7;
		codes[7] = 8;
		codes[8] = 9;
		codes[9] = 10;
		return codes;
	}
	
	/**
	 * 复诊方式数组
	 */
	String[] visitTypeNames = new String[]{"初诊", "取药", "随访", "住院", "手术", "其他"};
	
	/**
	* 职称数组
	*/
	String[] titleNames = new String[]{"老师", "讲师", "副教授", "教授", "其他"};
	
	/**
	* 职务数组
	*/
	String[] positionNames = new String[]{"主任医师", "副主任医师", "护士长", "主治医师", "住院医生", "实习医生", "医学生","研究员","其他"};
	
	/**
	 * 门诊类别数组
	 */
	String[] clinicTypeNames = new String[]{"特需门诊", "专家门诊"};
	
	/**
	 * 有效时长数组
	 */
	String[] durationNames = new String[]{"一个月", "三个月", "半年", "一年", "永不"};
	
	/**
	 * 有效时长编码数组
	 */
	public final static String[] durationCodes = new String[]{"om", "tm", "sm", "oy", "yb"};
	
	/**
	 * 时段数组
	 */
	String[] hours = new String[]{"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};
	
	/**
	 * 录音文件存储目录
	 */
	String soundDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenviro/doctor/sound/";
	
	/**
	 * 录像文件存储目录
	 */
	String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenviro/doctor/video/";
	
	/**
	 * 图片文件存储目录
	 */
	String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenviro/doctor/image/";
	
	/**
	 * 升级文件下载目录
	 */
	String updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenviro/doctor/update/";
	
	/**
	* 键盘   数据数组
	*/
	String[] digitKeys = new String[]{"1","2","3","4","5","6","7","8","9","0","x","X"};
	
	/**
	 * 检测的人数
	 */
	String[] patientCountNames = new String[]{"1人", "2人"};
}
