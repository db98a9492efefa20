/*
 * Static helpers for an Android client. They read app resources, turn dates into chat-style
 * labels, and map file extensions to numeric codes. They also strip anchor and image tags from
 * notice HTML, decode and rotate bitmaps at reduced size, and wrap and unwrap emoji codes in <em>
 * markers. Other helpers build folders under external storage for chat and notice files, write
 * JPEG copies beside a source file, and cut text to a GBK byte budget. The folder builders each
 * check isExternalStorageWritable before creating the shared dpbuyer root, and
 * decodeSampledBitmapFromResource relies on calculateInSampleSize for a two-pass decode. Only
 * setNewTextContent and setTextStyle are instance methods, reached through the lazily created
 * singleton.
 */
package com.dravelia.buyer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravelia.buyer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class DPResourceUtil {
	/**
	 * Single shared instance, created on the first getInstance call and never reset by this class.
	 */
	private static DPResourceUtil instance;
	private static final String TAG = "DPResourceUtil";
	
	/**
	 * Needed only for the two instance methods; every other member is static and can be called on
	 * the class directly.
	 */
	public static DPResourceUtil getInstance() {
		if (instance == null) {
			instance = new DPResourceUtil();
		}
		return instance;
	}

	/**
	 * 根据上下文、字符串ID 获取字符串值
	 * @param context
	 * @param id
	 * @return  字符值
	 */
	public static String getString(Context context, int id) {
		// Resolves the ID against the given context's resources, so that context's configuration,
		// such as its locale, picks the text.
		return context.getResources().getString(id);
	}

	/**
	 * Fills the format specifiers of the resource string with objects in order, the way
	 * String.format does.
	 */
	public static String getString(Context context, int id, Object... objects) {
		return context.getResources().getString(id, objects);
	}
	
	/**
	 * 根据上下文、图片ID 获取图片值
	 * @param context
	 * @param id
	 * @return 图片
	 */
	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	/**
	 * 根据上下文、颜色ID 获取颜色值
	 * @param context
	 * @param id
	 * @return 颜色
	 */
	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}

	
	/**
	 * Parses the HTML and returns only its visible text: tags are dropped and entities such as
	 * &amp; become plain characters.
	 */
	public static String getHTMLString(String string) {
		return Html.fromHtml(string).toString();
	}
	
	/**
	 * Builds a label relative to now. The same day gives an AM/PM word plus 12-hour time. Another
	 * day of the same week gives a weekday name plus 24-hour time, for example a Tuesday 15:30
	 * seen on a Thursday gives the Tuesday string, two spaces, then 15:30. Other weeks give
	 * yyyy-MM-dd, a later year gives a full timestamp, and null gives an empty string.
	 */
	public static String getDateFormatCompare(Context context, Date transDate) {
		String ret = "";
		if (transDate == null) {
			ret = "";
		} else {
			Date currentDate = new Date();  //用于比较的日期
			Calendar curCal = Calendar.getInstance();
			Calendar trsCal = Calendar.getInstance();
			curCal.setTime(currentDate);
			trsCal.setTime(transDate);
			//两个时间比较：当前年份是否大于传入年份
			boolean flag = curCal.get(Calendar.YEAR) > trsCal.get(Calendar.YEAR);
			// A date from a past year shows as a plain date, except for the December-to-January
			// case below, which can still count as this week.
			if (flag) { //传入时间在往年
				//跨年时（当前一月、传入十二月）判断是否同一周
				if (curCal.get(Calendar.MONTH) == 0 && trsCal.get(Calendar.MONTH) == 11) {
					// Calendar gives the last December days that share a week with January 1 a
					// WEEK_OF_YEAR of 1, so they can match the current January's first week.
					if (curCal.get(Calendar.WEEK_OF_YEAR) == trsCal.get(Calendar.WEEK_OF_YEAR)) { //是同一周
						String weekDay = "";
						// Calendar numbers DAY_OF_WEEK from Sunday as 1, so the values 2 through 7
						// pick the Monday to Saturday strings.
						if (trsCal.get(Calendar.DAY_OF_WEEK) == 2) { //周一
							weekDay = context.getResources().getString(R.string.week_first_day);
						} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 3) { //周二
							weekDay = context.getResources().getString(R.string.week_second_day);
						} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 4) { //周三
							weekDay = context.getResources().getString(R.string.week_third_day);
						} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 5) { //周四
							weekDay = context.getResources().getString(R.string.week_fourth_day);
						} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 6) { //周五
							weekDay = context.getResources().getString(R.string.week_fifth_day);
						} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 7) { //周六
							weekDay = context.getResources().getString(R.string.week_sixth_day);
						}
						// HH is the 24-hour clock, so no AM/PM word is needed here, unlike the hh
						// format used for same-day labels.
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
						ret = weekDay + "  " + formatter.format(transDate);
					} else {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						ret = formatter.format(transDate);
					}
				} else { //不是跨年的相邻月份
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					ret = formatter.format(transDate);
				}
			} else {
				// Reached when the current year is not greater, so transDate is either in this
				// year or in a later one.
				if (curCal.get(Calendar.YEAR) == trsCal.get(Calendar.YEAR)) { //是同一年
					if (curCal.get(Calendar.WEEK_OF_YEAR) == trsCal.get(Calendar.WEEK_OF_YEAR)) { //是同一周
						// With year and week already equal, an equal DAY_OF_WEEK means the same
						// calendar day.
						if (curCal.get(Calendar.DAY_OF_WEEK) == trsCal.get(Calendar.DAY_OF_WEEK)) { //是同一天 
							// AM_PM is 0 before noon; the word it picks is what keeps the 12-hour
							// hh:mm below unambiguous.
							if (trsCal.get(Calendar.AM_PM) == 0) { //上午
								ret = context.getResources().getString(R.string.day_of_am);
							} else { //下午
								ret = context.getResources().getString(R.string.day_of_pm);
							}
							SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
							ret = ret + "  " + formatter.format(transDate);
						} else { //不是同一天
							String weekDay = "";
							if (trsCal.get(Calendar.DAY_OF_WEEK) == 2) { //周一
								weekDay = context.getResources().getString(R.string.week_first_day);
							} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 3) { //周二
								weekDay = context.getResources().getString(R.string.week_second_day);
							} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 4) { //周三
								weekDay = context.getResources().getString(R.string.week_third_day);
							} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 5) { //周四
								weekDay = context.getResources().getString(R.string.week_fourth_day);
							} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 6) { //周五
								weekDay = context.getResources().getString(R.string.week_fifth_day);
							} else if (trsCal.get(Calendar.DAY_OF_WEEK) == 7) { //周六
								weekDay = context.getResources().getString(R.string.week_sixth_day);
							}
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
							ret = weekDay + "  " + formatter.format(transDate);
						}
					} else {
						// Earlier or later weeks of the current year show only the date, with no
						// time.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						ret = formatter.format(transDate);
					}
				} else {
					// Only a transDate in a later year than now reaches this branch, and it gets
					// the full timestamp.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					ret = formatter.format(transDate);
				}
			}
		}
		return ret;
	}
	
	/**
	 * A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
	 */
	public static String getDateFormatString(Date transDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(transDate);
	}
	
	/**
	 * Formats only year-month-day; no hour field is included.
	 */
	public static String getDateFormatHourString(Date transDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(transDate);
	}
	
	/**
	 * len must lie between 0 and the string's length, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getSubString(String original, int len) {
		return original.substring(0, len);
	}
	
	/**
	 * Returns {width, height} of the default display in pixels, in that order.
	 */
	public static int[] getScreenRect(Activity context) {
		WindowManager manager = context.getWindowManager();
		int sreenW = manager.getDefaultDisplay().getWidth();
		int sreenH = manager.getDefaultDisplay().getHeight();
		return new int[] {sreenW, sreenH};
	}
	
	/**
	 * Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole string is
	 * compared. For example, a URL ending in photo.JPG yields JPG, which matches jpg ignoring case
	 * and gives 10010. Any unmatched extension, including the empty text after a trailing dot,
	 * gives 10013.
	 */
	public static int getFileTypeFromUrl(String fileUrl) {
		String strType = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
		int fileType = 0;
		if (strType.equalsIgnoreCase("png") || strType.equalsIgnoreCase("jpg") || strType.equalsIgnoreCase("jPEG")) {
			fileType = 10010;
		} else if (strType.equalsIgnoreCase("pdf")) {
			fileType = 10011;
		} else if (strType.equalsIgnoreCase("gif")) {
			fileType = 10012;
		} else {
			fileType = 10013;
		}
		return fileType;
	}
	
	/**
	 * Same mapping as getFileTypeFromUrl, applied to a bare extension; the two must be changed
	 * together to stay consistent.
	 */
	public static int getFileTypeFromStr(String type) {
		int fileType = 0;
		if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jPEG")) {
			fileType = 10010;
		} else if (type.equalsIgnoreCase("pdf")) {
			fileType = 10011;
		} else if (type.equalsIgnoreCase("gif")) {
			fileType = 10012;
		} else {
			fileType = 10013;
		}
		return fileType;
	}
	
	/**
	 * Input without a dot comes back whole, because lastIndexOf gives -1 and substring then starts
	 * at 0.
	 */
	public static String getFileType(String fileUrl) {
		return fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
	}
	
	/**
	 * Keeps the last path segment, then cuts it at its last dot. That segment must contain a dot,
	 * since substring(0, -1) throws otherwise. For example, a URL ending in /docs/report.v2.pdf
	 * gives report.v2.
	 */
	public static String getFileName(String fileUrl) {
		String fileAllName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		return fileAllName.substring(0, fileAllName.lastIndexOf("."));
	}
	
	/**
	 * DecimalFormat rounds HALF_EVEN, so 0.25 gives 0.2 and 0.75 gives 0.8. The decimal separator
	 * follows the default locale.
	 */
	public static String getOneDecimal(double src) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(src);
	}
	
	/**
	 * Removes every <A ...>...</A> span, link text included, then every <IMG ...> tag. For
	 * example, see <A href=x>link</A> now splits into see and href=x>link</A> now. The second
	 * piece loses everything through its first /A>, leaving see followed by two spaces and now.
	 */
	public static String getFormatNoticeContent(String content) {
		String splitStr = "<A";
		String endStr = "/A>";
		// split takes a regex, but these markers contain no metacharacters, so they match
		// literally and case-sensitively; lowercase tags pass through untouched.
		String[] questions = content.split(splitStr);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < questions.length; ++i) {
			String str = questions[i];
			// The first piece comes before any marker and is kept whole. A later piece without the
			// end marker is also kept, but it has lost the <A that the split consumed.
			if (i == 0 || !str.contains(endStr)) {
				buffer.append(questions[i]);
			} else {
				String replace = str.substring(0, str.indexOf(endStr) + endStr.length());
				String strA = str.replace(replace, "");
				buffer.append(strA);
			}
		}
		String contentOne = buffer.toString();
		// The second pass works on the output of the first and removes from <IMG through the first
		// closing angle bracket.
		splitStr = "<IMG";
		endStr = ">";
		questions = contentOne.split(splitStr);
		buffer = new StringBuffer();
		for (int i = 0; i < questions.length; ++i) {
			String str = questions[i];
			if (i == 0 || !str.contains(endStr)) {
				buffer.append(questions[i]);
			} else {
				String replace = str.substring(0, str.indexOf(endStr) + endStr.length());
				String strIMG = str.replace(replace, "");
				buffer.append(strIMG);
			}
		}
		return buffer.toString();
	}
	
	public static String getFormatString(String content) {
		String replaceStr = "n";
		return content.replace(replaceStr, "\n");
	}
	
	public static String getFormatContent(String content, String replace) {
		String replaceStr = "rn";
		return content.replace(replaceStr, replace);
	}
	
	/**
	 * 去掉文件扩展名
	 * @param fileName
	 * @return
	 */
	public static String getFormatTitleString(String fileName) {
		// Only the last dot counts, so archive.tar.gz becomes archive.tar, and a name without a
		// dot comes back unchanged.
		int index = fileName.lastIndexOf(".");
		String result = null;
		if (index != -1) {
			result = fileName.substring(0, index);
		} else {
			result = fileName;
		}
		return result;
	}
	
	 /** 
     * 读取图片的旋转的角度 
     *  
     * @param picPath 
     *            图片绝对路径 
     * @return 图片的旋转角度 
     */  
    public static int geImageRorateAngle(String picPath){
    	// Stays 0 unless the EXIF orientation is one of the three pure rotations. This covers a
    	// missing tag, normal, flipped and transposed images, as well as files whose EXIF can't be
    	// read.
    	int degree = 0;
    	ExifInterface exifInterface = null;
        try {
            // If the constructor throws IOException, it is logged and exifInterface stays null, so
            // the method returns 0.
            exifInterface = new ExifInterface(picPath);
        } catch (IOException e) {
        	DPLog.e(TAG, e.toString());
        }  
        if (exifInterface != null) {
        	int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);  
            switch (orientation) {  
                case ExifInterface.ORIENTATION_ROTATE_90:  
                	degree = 90;  
                    break;  
                case ExifInterface.ORIENTATION_ROTATE_180:  
                	degree = 180;  
                    break;  
                case ExifInterface.ORIENTATION_ROTATE_270:  
                	degree = 270;  
                    break;  
            }  
        }
        return degree;  
    } 
    
    /**
     * Rotates about the origin; createBitmap fits the output to the rotated bounds, so a 90-degree
     * turn swaps width and height. With degress 0 the same object comes back; otherwise a new
     * bitmap is returned and the input is not recycled here.
     */
    public static Bitmap getBitmapFormRorateAngle(Bitmap bitmap, int degress){
    	if (degress != 0) {
    		Matrix m = new Matrix();  
            m.postRotate(degress); 
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), m, true);  
    	}
    	return bitmap;
    }
    
    /**
     * Uses a fixed 1/6 subsample, which BitmapFactory rounds down to a power of two, 4. A
     * 4000x3000 image therefore decodes near 1000x750, and at 2 bytes per pixel in RGB_565 that is
     * about 1.5 MB. inTempStorage gives the decoder a 32 KB scratch buffer.
     */
    public static Bitmap getHandleBitmap(String path) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 6;
		options.inDither = false; /* 不进行图片抖动处理 */
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
    }
    
    public static Bitmap decodeSampledBitmapFromResource (String filePath, int reqWidth, int reqHeight) {
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	// First pass: with inJustDecodeBounds set, decodeFile returns no pixels but fills outWidth
    	// and outHeight, which calculateInSampleSize reads.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(filePath, options);
    	options.inSampleSize = calculateInSampleSize (options, reqWidth, reqHeight);
    	options.inDither = false;	 /* 不进行图片抖动处理 */
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	// Without this reset, the second decode would also return only bounds and no bitmap.
    	options.inJustDecodeBounds = false;
    	return BitmapFactory.decodeFile(filePath, options);
    }
    
    /**
     * Scales only by the shorter side, using integer division: a landscape image compares height
     * with reqHeight, and a portrait one compares width with reqWidth. For example, 4000x3000 with
     * reqHeight 800 gives 3000/800 = 3, which the decoder then rounds down to 2. Square images, or
     * images whose short side is already within the request, keep 1. The options must come from a
     * bounds-only decode so the out fields are set.
     */
    public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	final int height = options.outHeight;
    	final int width = options.outWidth;
    	int inSampleSize = 1;
    	if (width > height  && height > reqHeight) {
    		inSampleSize = height/reqHeight;
    	} else if (height > width  && width > reqWidth) {
    		inSampleSize = width/reqWidth;
    	}
    	return inSampleSize;
    }
    
    /**
	 * @param originalContent
	 *            原始文本内容
	 * @return 转换后的文本内容
	 */
	public String setNewTextContent(String originalContent) {
		// Produces HTML for Html.fromHtml: each stretch of plain text is wrapped in the black
		// prefix and the shared suffix, and each @mention in the colored prefix. For example, hi
		// @bob ok gives black hi with its space, a colored @bob, then black space ok.
		String newContent = "";
		String normalPriex = "<b><tt><font color =\"black\">";
		String normalSuffix = "</font></tt></b>";
		String bluePriex = "<b><tt><font color =\"#7F3E6DDF\">";
		if (!originalContent.equals("")) {
			// A mention is @ followed by one or more characters from the CJK range U+4E00 to
			// U+9FFF, ASCII letters or digits; a space or punctuation ends it.
			String matchPri = "@[\u4e00-\u9fffa-zA-Z0-9]+";
            Pattern pattern =  Pattern.compile(matchPri);
            
            List<Map<String, Integer>> loopList = new ArrayList<Map<String,Integer>>();
			Matcher matcher = pattern.matcher(originalContent);
			int index = 0;
			// index-1 always equals the current list size, so each add appends, and matches stay
			// in the order they were found.
			while(matcher.find()){
			  index += 1;
			  int start = matcher.start();
			  int end = matcher.end();
			  HashMap<String, Integer> value = new HashMap<String, Integer>();
			  value.put("start", start);
			  value.put("end", end);
			  loopList.add(index-1, value);
			}
			
			if (loopList.size() > 0) {
				// truestart marks where the plain text before a match begins: 0 for the first
				// match, otherwise the previous match's end, so the pieces tile the string without
				// gaps.
				for (int curIndex = 0; curIndex < loopList.size(); curIndex++) {
					if (curIndex == 0) {
						loopList.get(curIndex).put("truestart", 0);
					} else {
						loopList.get(curIndex).put("truestart", loopList.get(curIndex - 1).get("end"));
					}
				}
			}
			if (loopList.size() > 0) {
				new SpannableString(originalContent);
				int mTrueStart = 0;
				int mStart = 0;
				int mEnd = -1;
				for (int i = 0; i < loopList.size(); i++) {
					mTrueStart = loopList.get(i).get("truestart");
					mStart = loopList.get(i).get("start");
					mEnd = loopList.get(i).get("end");
					newContent += normalPriex.concat(originalContent.substring(mTrueStart, mStart)).concat(normalSuffix);
					newContent += bluePriex.concat(originalContent.substring(mStart, mEnd)).concat(normalSuffix);
				}
				// mEnd holds the last match's end here, so this wraps whatever follows the final
				// mention, which may be an empty segment.
				newContent += normalPriex.concat(originalContent.substring(mEnd, originalContent.length())).concat(normalSuffix);
			} else {
				// Without any mention, the text is returned with no markup at all.
				newContent = originalContent;
			}
		} else {
			// Empty input gives a fixed placeholder text rather than an empty string.
			newContent = "转发";
		}
		Log.d("the new Content==", newContent);
		return newContent;
	}
	
	
	/**
	 * Shows largeText in black, then two spaces and samllText in dark red, in one TextView. Both
	 * strings go into the HTML as they are, so any tags inside them are rendered as markup too.
	 */
	public void setTextStyle(TextView textView , String largeText , String samllText){
		String normalPriex = "<font color =\"black\">";
		String normalSuffix = "</font>";
		String bluePriex = "<font color =\"#A50100\">";
		String newShowContent = normalPriex + largeText + normalSuffix + bluePriex  + "  "+  samllText + normalSuffix;
		
		textView.setText(Html.fromHtml(newShowContent));
	}
	
	/**
	 * 将码点转成字符串
	 */
	public static String emoji(int hexEmoji) {
        // Code points above U+FFFF become a surrogate pair, so 0x1F600 yields two chars. An
        // invalid code point makes toChars throw IllegalArgumentException.
        return String.valueOf(Character.toChars(hexEmoji));
    }
	
	/** 
	    * 将字符串转成unicode 
	     * @param strText 待转字符串 
	     * @return unicode字符串 
	     */  
	    public static String unicodeEncode(String strText) {  			  
	        String strRet="";  
	        for (int i=0; i<strText.length(); i++)  {  
	            char c=strText.charAt(i);  
	            int intAsc=(int)c;  
	            if (intAsc>127)  
	            {  
	            	String strHex = String.format("%04x", intAsc);
	                strRet += "\\u" + strHex;  
	            }  
	            else  
	            {  
	                strRet += c;  
	            } 	 
	        }  
	        return strRet;  
	    }  
	    
	    public static Drawable getFaceDrawable(Context context, String unicode) {
	    	String drawableName = "emoji_" + unicode;
	    	// getIdentifier returns 0 when this package has no drawable named emoji_ plus the
	    	// code, and that case maps to null.
	    	int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	    	return id == 0 ? null : context.getResources().getDrawable(id);
	    }
	    
	    /**
	     * Shrinks by an integer factor, dividing before scaling: width 72 with simple 2 gives
	     * 36/72 = 0.5. Odd sizes round down, so width 73 gives 36/73, a little under one half.
	     */
	    public static Bitmap formatFaceBitmap(Bitmap faceBitmap, int simple) {
	    	int width = faceBitmap.getWidth();
			int height = faceBitmap.getHeight();
			int newWidth = width/simple;
			int newHeight = height/simple;
			float scaleWidth = ((float)newWidth)/width;
			float scaleHeight = ((float)newHeight)/height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(faceBitmap, 0, 0, width, height, matrix, true);
	    }
	    
	    public static SpannableString formatFaceString(String unicode, ImageSpan imageSpan) {
	    	SpannableString spannableString = new SpannableString(unicode);
	    	// The span covers the whole string, so the image is drawn in place of the text while
	    	// the characters stay in the string.
	    	spannableString.setSpan(imageSpan, 0, unicode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	return spannableString;
	    }
	    
	    public static SpannableString formatFaceString(String content, Drawable drawable) {
	    	ImageSpan imageSpan = new ImageSpan(drawable);
	    	 SpannableString spannableString = new SpannableString(content);
	    	 // Content is expected to begin with an <em>code</em> marker. The image covers the
	    	 // text through the first </em>, and any text after it stays as characters; for
	    	 // example, <em>1f600</em>hi spans the first 14 chars and leaves hi.
	    	 spannableString.setSpan(imageSpan, 0, content.indexOf("</em>") + "</em>".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
	    }
	    
	    public static String formatFaceString(String content, int resID) {
	    	String result = "";
	    	// Swaps the text through the first </em> for an img tag whose src is the resource ID
	    	// number, ready for Html.fromHtml with an ImageGetter as in formatEmojiFaceText.
	    	// Without </em> the result is an empty string.
	    	if (content.contains("</em>")) {
    			String newString = "<img src=\"" + resID + "\" />";
    			String oldString = content.substring(0, content.indexOf("</em>") + "</em>".length());
    			result = content.replace(oldString, newString);
	    	}
	    	return result;
	    }
	    
	    public static String convertStringToUnicode (String string) {
	    	// Round-trips the text through GBK, so characters GBK can't encode come back as
	    	// replacement characters, and only GBK-representable text is returned unchanged.
	    	Charset set = Charset.forName("GBK");    
	        CharBuffer charBuffer = set.decode(set.encode(string));    
	        return charBuffer.toString();
	    }
	    
	    public static String convertFaceString (String unicode) {
	    	StringBuffer faceString = new StringBuffer(); 
			// Inverse of parseUnicodeFromFormatContent: wraps the code as <em>code</em>.
			faceString.append("<em>").append(unicode).append("</em>");
			return faceString.toString();
	    }
	    
	    public static String[] parseUnicodesFromContent(String content) {
	    	String[] unicodes = null;
	    	// Returns null when no <em> appears. Content that starts with <em> splits into an
	    	// empty first element, and each later element holds a code, </em>, and any text after
	    	// it.
	    	if (content.contains("<em>")) {
	    		unicodes = content.split("<em>");
	    		return unicodes;
	    	}
	    	return unicodes;
	    }
	    
	    public static String parseUnicodeFromContent(String content) {
	    	String unicode = content;
	    	// Turns one element from parseUnicodesFromContent into its code by cutting at the
	    	// first </em>; an element without </em> is returned whole.
	    	if (content.contains("</em>")) {
	    		unicode = content.substring(0, content.indexOf("</em>"));
	    		return unicode;
	    	}
	    	return unicode;
	    }
	    
	    public static int parseForamtFaceLength(String content) {
	    	int length =  content.length();
	    	// For code</em>tail, returns the tail's length plus 2, where 5 is the length of </em>;
	    	// without </em> it returns the full length. For example, 1f600</em>ab gives 2 + 2 = 4.
	    	if (content.contains("</em>")) {
	    		String str = content.substring(content.indexOf("</em>") + 5);
	    		length = str.length() + 2;
	    	}
	    	return length;
	    }
	    
	    public static boolean isContainsFaceCode(String content) {
	    	boolean temp = false;
	    	if (content.contains("</em>"))
	    		temp = true;
	    	return temp;
	    }
	    
	    public static String parseUnicodeFromFormatContent(String content) {
	    	String result = "";
	    	// Assumes content begins with <em> whenever it contains one, because the cut always
	    	// starts at index 4; <em>1f600</em> gives 1f600.
	    	if (content.contains("<em>")) {
	    		result = content.substring("<em>".length(), content.indexOf("</em>"));
	    	} else {
	    		result = content;
	    	}
	    	return result;
	    }
	    
	    public static int[] toCodePointArray(String str) {    
	    	char[] chars = str.toCharArray();    
	    	// The array is sized by code point count, and the loop advances by 1 or 2 chars per
	    	// code point, so each surrogate pair fills a single slot. For example, one
	    	// supplementary character followed by A is 3 chars and gives 2 ints.
	    	int[] result = new int[Character.codePointCount(chars, 0, chars.length)];    
		    for (int i = 0, j = 0; i < chars.length; i += Character.charCount(result[j++])) {    
		    	result[j] = Character.codePointAt(chars, i);    
		    }    
	    	return result;    
	    }    

	    public static Spanned formatEmojiFaceText(String content, Html.ImageGetter imageGetter) {
	    	// The null tag handler leaves unknown tags ignored; imageGetter resolves each img src,
	    	// such as the resource IDs written by formatFaceString(String, int).
	    	return Html.fromHtml(content, imageGetter, null);
	    }
	    
	    /**
	     * Builds external-root/dpbuyer/chat/userId/big plus a yyyyMMddHHmmss timestamp and .jpg.
	     * Only the folders are created, not the file. It returns null when storage isn't mounted,
	     * userId is null or a folder can't be made, and two calls within the same second get the
	     * same name.
	     */
	    public static  File getChatBigPicFile (String userId) {
	    	File picSaveFile = null;
	    	if (isExternalStorageWritable()) {
	    		File dpFile = new File(Environment.getExternalStorageDirectory(), "dpbuyer");
	    		if (!dpFile.exists()) {
	    			dpFile.mkdir();
	    		}
	    		// mkdir creates one level only, so each parent is made before its child, and this
	    		// exists re-check catches a mkdir that failed.
	    		if (dpFile.exists()) {
	    			File chatFile = new File(dpFile, "chat");
	    			if (!chatFile.exists()) {
	    				chatFile.mkdir();
	    			}
	    			if (chatFile.exists() && userId != null) {
	    				File userFile = new File(chatFile, userId);
	    				if (!userFile.exists()) {
	    					userFile.mkdir();
	    				}
	    				if (userFile.exists()) {
	    					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    					String imgStr = "big" + formatter.format(new Date()) + ".jpg";
	    					picSaveFile = new File(userFile, imgStr);
	    				}
	    			}
	    		}
	    	}
	    	return picSaveFile;
	    }
	    
	    /**
	     * Follows the same dpbuyer/chat chain, ending in a shared icon folder, and returns that
	     * directory itself rather than a file inside it.
	     */
	    public static File getChatIconFile() {
	    	File picSaveFile = null;
	    	if (isExternalStorageWritable()) {
	    		File dpFile = new File(Environment.getExternalStorageDirectory(), "dpbuyer");
	    		if (!dpFile.exists()) {
	    			dpFile.mkdir();
	    		}
	    		if (dpFile.exists()) {
	    			File chatFile = new File(dpFile, "chat");
	    			if (!chatFile.exists()) {
	    				chatFile.mkdir();
	    			}
	    			if (chatFile.exists()) {
	    				File iconFile = new File(chatFile, "icon");
	    				if (!iconFile.exists()) {
	    					iconFile.mkdir();
	    				}
	    				if (iconFile.exists() ) {
	    					picSaveFile = iconFile;
	    				}
	    			}
	    		}
	    	}
	    	return picSaveFile;
	    }
	    
	    /**
	     * Returns the dpbuyer/notice directory, creating it if needed, or null when storage isn't
	     * mounted or it can't be made.
	     */
	    public static File getNoticeUserFile() {
	    	File picSaveFile = null;
	    	if (isExternalStorageWritable()) {
	    		File dpFile = new File(Environment.getExternalStorageDirectory(), "dpbuyer");
	    		if (!dpFile.exists()) {
	    			dpFile.mkdir();
	    		}
	    		if (dpFile.exists()) {
	    			File chatFile = new File(dpFile, "notice");
	    			if (!chatFile.exists()) {
	    				chatFile.mkdir();
	    			}
	    			if (chatFile.exists() ) {
	    				picSaveFile = chatFile;
	    			}
	    		}
	    	}
	    	return picSaveFile;
	    }
	    
	    /**
	     * Returns the per-user folder dpbuyer/chat/userId; getChatPicFile and getChatBigPicFile
	     * name files inside this same folder.
	     */
	    public static File getChatUserFile (String userId) {
	    	File picSaveFile = null;
	    	if (isExternalStorageWritable()) {
	    		File dpFile = new File(Environment.getExternalStorageDirectory(), "dpbuyer");
	    		if (!dpFile.exists()) {
	    			dpFile.mkdir();
	    		}
	    		if (dpFile.exists()) {
	    			File chatFile = new File(dpFile, "chat");
	    			if (!chatFile.exists()) {
	    				chatFile.mkdir();
	    			}
	    			if (chatFile.exists() && userId != null) {
	    				File userFile = new File(chatFile, userId);
	    				if (!userFile.exists()) {
	    					userFile.mkdir();
	    				}
	    				if (userFile.exists()) {
	    					picSaveFile = userFile;
	    				}
	    			}
	    		}
	    	}
	    	return picSaveFile;
	    }
	    
	    public static  Date dateFormatString (String time) {
	    	Date date = null;
	    	// Only the empty string short-circuits to null; text that doesn't parse also ends as
	    	// null through the catch below.
	    	if ("".equals(time)) {
	    		return date;
	    	}
	    	// The formatter is lenient by default, so out-of-range fields roll over instead of
	    	// failing. parse(String) also reads from the start and can ignore trailing text after
	    	// a valid timestamp.
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	date = new Date();
	    	try {
				date = formatter.parse(time);
			} catch (ParseException e) {
				DPLog.e(TAG, e.toString());
				date = null;
			}
	    	return date;
	    }
	    
	    /**
	     * Same folder as getChatUserFile, with a bare timestamp .jpg name. Without the big prefix,
	     * it can't collide with getChatBigPicFile's name from the same second.
	     */
	    public static File getChatPicFile (String userId) {
	    	File picSaveFile = null;
	    	if (isExternalStorageWritable()) {
	    		File dpFile = new File(Environment.getExternalStorageDirectory(), "dpbuyer");
	    		if (!dpFile.exists()) {
	    			dpFile.mkdir();
	    		}
	    		if (dpFile.exists()) {
	    			File chatFile = new File(dpFile, "chat");
	    			if (!chatFile.exists()) {
	    				chatFile.mkdir();
	    			}
	    			if (chatFile.exists() && userId != null) {
	    				File userFile = new File(chatFile, userId);
	    				if (!userFile.exists()) {
	    					userFile.mkdir();
	    				}
	    				if (userFile.exists()) {
	    					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    					String imgStr = formatter.format(new Date()) + ".jpg";
	    					picSaveFile = new File(userFile, imgStr);
	    				}
	    			}
	    		}
	    	}
	    	return picSaveFile;
	    }
	    
	    public static boolean isExternalStorageWritable() {
	        String state = Environment.getExternalStorageState();
	        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
	        if (Environment.MEDIA_MOUNTED.equals(state)) {
	            return true;
	        }
	        return false;
	    }
	    
	    /**
	     * Writes mBitmap as quality-100 JPEG next to filePath, named "thum_" plus the original
	     * name. Returns the absolute path, or null on any failure. The stream is closed even if
	     * compress or flush throws.
	     */
	    public static String saveMyBitmap(String filePath, Bitmap mBitmap) {
	    	String savePath = null;
	    	File bigFile = new File(filePath); 
	    	String fileName = bigFile.getName();
	    	String parentFilePath = bigFile.getParent();
	    	if (fileName == null || parentFilePath == null || fileName.equals("") || parentFilePath.equals("")) 
	    		return savePath; 
	    	// An existing thum_ file is not an error: createNewFile just returns false, and the
	    	// stream opened below truncates the file anyway.
	    	File thumFile = new File(parentFilePath, "thum_" + fileName);
	    	try {
				thumFile.createNewFile();
			} catch (IOException e) {
				DPLog.e(TAG, e.toString());
				return savePath;
			}
	    	FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(thumFile);
			} catch (FileNotFoundException e) {
				DPLog.e(TAG, e.toString());
				return savePath;
			}
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				savePath = thumFile.getAbsolutePath();
			} catch (IOException e) {
				DPLog.e(TAG, e.toString());
			} finally {
				try {
					fOut.close();
				} catch (IOException e) {
					DPLog.e(TAG, e.toString());
				}
			}	
			return savePath;
		}
	    
	    /**
	     * Same steps as saveMyBitmap but with a big_ prefix: writes a quality-100 JPEG beside
	     * filePath and returns its absolute path, or null when a step fails.
	     */
	    public static String saveBigMyBitmap(String filePath, Bitmap mBitmap) {
	    	String savePath = null;
	    	File bigFile = new File(filePath); 
	    	String fileName = bigFile.getName();
	    	String parentFilePath = bigFile.getParent();
	    	if (fileName == null || parentFilePath == null || fileName.equals("") || fileName.equals("")) 
	    		return savePath; 
	    	File thumFile = new File(parentFilePath, "big_" + fileName);
	    	try {
				thumFile.createNewFile();
			} catch (IOException e) {
				DPLog.e(TAG, e.toString());
				return savePath;
			}
	    	FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(thumFile);
			} catch (FileNotFoundException e) {
				DPLog.e(TAG, e.toString());
				return savePath;
			}
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				savePath = thumFile.getAbsolutePath();
			} catch (IOException e) {
				DPLog.e(TAG, e.toString());
			} finally {
				try {
					fOut.close();
				} catch (IOException e) {
					DPLog.e(TAG, e.toString());
				}
			}	
			return savePath;
		}
	    
	    public static String convertUnicodeToFace(String unicodeStr) {
	    	// Reads the text as hexadecimal and returns that code point as a string, so 41 gives
	    	// A. Text that isn't hex throws NumberFormatException.
	    	return new String(Character.toChars(Integer.parseInt(unicodeStr,16)));
	    }
	    
	    public static String getDeciDouble(Double src) {
	    	// Keeps two fixed decimals with HALF_EVEN rounding, so 0.125 gives 0.12.
	    	DecimalFormat df = new DecimalFormat("0.00");
			return df.format(src);
	    }
	    
	    public static boolean isChineseChar(char c) throws UnsupportedEncodingException {    
	    	// A char counts as Chinese when GBK needs more than one byte for it. A char GBK can't
	    	// encode becomes one replacement byte and so counts as not Chinese.
	    	return String.valueOf(c).getBytes("GBK").length > 1;    
	    }    

	    /**
	     * Cuts toward a budget of count GBK bytes by letting each double-byte char use up two
	     * slots of the loop bound. For example, two Chinese chars then ab, with count 5, is 6
	     * bytes, so the loop runs. i=0 takes the first char (count 4), i=1 the second (count 3),
	     * i=2 takes a, and the loop stops with 5 bytes. Null, empty or non-positive count returns
	     * the input.
	     */
	    public static String substring(String orignal, int count) throws UnsupportedEncodingException {    
	    	if (orignal == null || "".equals(orignal) || count <= 0) {    
	    		return orignal;    
	    	} else if (count >= orignal.getBytes("GBK").length) {    
	    		return orignal;    
	    	}    
	    	StringBuffer buff = new StringBuffer();    
	    	for (int i = 0; i < count; i++) {    
	    		char c = orignal.charAt(i);    
	    		buff.append(c);    
	    		if (isChineseChar(c)) {    
	    			count--;    
	    		}    
	    	}    
	    	orignal = new String(buff.toString().getBytes(), "UTF-8");    
	    	return orignal;    
	    } 
	    
	    public static String dpSubstring (String orignal) {
			// A count of 0 makes the three-argument form return the plain text uncut.
			return dpSubstring(orignal, 0, "....");
		}
	    
	    public static String dpSubstring (String orignal, int count) {
			return dpSubstring(orignal, count, "....");
		}
	    
	    /**
	     * The HTML is rendered to text first, so tags and entities don't count toward the budget.
	     * If the text was longer than count and the suffix would not fit, it cuts again to make
	     * room for arg and appends it. For example, 20 bytes with count 10 and the 4-byte ....
	     * first cuts to 10 bytes; 10 + 4 > 10, so it cuts to 6 bytes and appends, giving 10 in
	     * total.
	     */
	    public static String dpSubstring (String orignal, int count, String arg) {
			orignal = Html.fromHtml(orignal).toString();
			String result = orignal;
			if (count == 0) return orignal;
			try {
				result = substring(result, count);
				if (orignal.getBytes("GBK").length > count && result.getBytes("GBK").length + arg.getBytes("GBK").length > count) {
					result = substring(result, result.getBytes("GBK").length - arg.getBytes("GBK").length);
					result = result + arg;
				}
			} catch (UnsupportedEncodingException e) {
				DPLog.e(TAG, e.toString());
			}
			
			return result;
		}
}
