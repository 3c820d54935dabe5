/*
 * Static helpers that format and parse dates with SimpleDateFormat in the device's default time
 * zone. Most methods create a new formatter on each call. toDate uses the shared class-level one.
 */
package com.talmeria.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI显示、输入日期处理类
 */
public class DateUtil {
    /**
     * Shared "yyyy-MM-dd HH:mm:ss" parser used by toDate.
     */
    private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the current moment with whatever pattern the caller gives.
     */
    public static String getFormatDate(String formate) {
    	SimpleDateFormat sdf = new SimpleDateFormat(formate);
    	return sdf.format(new Date());
    }
    /**
     * The result depends only on how many digits the number has. 4 digits keeps the first digit,
     * e.g. 3500 gives "00:03". 5 digits keeps the first two, e.g. 12000 gives "00:12". Any other
     * length gives "00:00".
     */
    public static String formatAudioLength(int length) {
    	String s = "";  
        String lengthS = length+"";  
        switch (lengthS.length()) {
        case 2:
            s = "00:00";
            break;
        case 4:
            s = "00:0" + lengthS.subSequence(0, 1);
            break;
        case 5:
            s = "00:" + lengthS.subSequence(0, 2);
            break;
        default:
            s = "00:00";
            break;
        }
        return s;
    }
    
    /**
     * (此处以精确到秒来举例) 时间戳转换成时间格式字符串
     * 
     * @param timestampString 秒级时间戳
     * @param formats 日期格式
     * @return
     */
    public static String TimeStamp2Date(String timestampString, String formats) {
        // Seconds become milliseconds for Date, so "1" becomes 1000. Text that is not a number
        // throws NumberFormatException.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats)
                .format(new Date(timestamp));
        return date;
    }
	
	/**
	 * Takes milliseconds and counts whole 24-hour periods since that time, not calendar days. For
	 * example, a message sent 30 hours ago gives daysDiff 1 and gets the yesterday prefix.
	 */
	public static String ToChatTime(long time) {
		long currentTime = System.currentTimeMillis(); // 当前时间
		long msgTime = time; // 接收到的消息的时间
		long timeDiff = currentTime - msgTime;// 相差的时间
		long daysDiff = timeDiff / 1000 / 60 / 60 / 24;// 相关的天数
		// Years are counted as 365 days, so anything 365 or more days old shows its year.
		long yearDiff = timeDiff / 1000 / 60 / 60 / 24 / 365;// 相差的年份
		String time_str = "";
		// 如果相差的时间 天数 是 0 天 说明是今天
		if (daysDiff == 0) {
			// 显示时间 小时 分钟
			time_str = ToRegTime(time, " HH:mm ");
		}
		// 如果相差的时间 天数 是 1 天 说明是 昨天
		else if (daysDiff == 1) {
			time_str = "昨天  " + ToRegTime(time, " HH:mm ");
		}
		// 如果相差的时间 天数 大于 1天 且不满一年
		else if ((daysDiff > 1) && (yearDiff == 0)) {
			time_str = ToRegTime(time, " MM-dd HH:mm ");
		}
		// 如果相差的时间 大于 1年 显示年月日
		else {
			time_str = ToRegTime(time, " yyyy-MM-dd HH:mm ");
		}
		return time_str;
	}
	/**
	 * Takes a time in seconds as text and returns it as "yyyy-MM-dd HH:mm:ss". If the text is not
	 * a number it returns an empty string.
	 */
	public static String ToChatTime2(String time) {
		try {
			long timeF = Long.parseLong(time);
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			long nowtime  = System.currentTimeMillis();
			
		    // The end of today is built as a string and parsed back, which gives that moment in
		    // seconds.
		    String time1 = ToRegTime(nowtime, "yyyy-MM-dd 23:59:59");
			Date date = format1.parse(time1);
			long time23 = date.getTime()/1000;
			long day = (time23-timeF)/60/60/24;
	        Log.e("--hehe--", " time "+time+"  time1  "+time1+"  time23  "+time23+" day "+day +" timeF "+timeF);
			// Multiplied by 1000 because ToRegTime expects milliseconds.
			String time_str = ToRegTime(timeF*1000, "yyyy-MM-dd HH:mm:ss");
	        Log.e("time_str", "time_str  "+time_str);
			return time_str;
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * time is in milliseconds, and reg is any SimpleDateFormat pattern, whose literal spaces stay
	 * in the output.
	 */
	public static String ToRegTime(long time,String reg)
	/*
	 * 根据不同的日期格式 reg 显示日期 参数描述: time 要显示的时间 reg 要显示的日期格式
	 */
	{
	    
	    Date date = new Date(time);
	    SimpleDateFormat format = new SimpleDateFormat(reg);
	    String time_str = format.format(date);
	    return time_str;
	}
	
    /**
     * 将字符串转位日期类型
     * 
     * @param sdate
     * @return
     */
    public static Date toDate(String sdate) {
        // Returns null when the text does not begin with a date in "yyyy-MM-dd HH:mm:ss" form.
        try {
            return dateFormater.parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }
	
}
