/*
 * Reads and writes small text and image files, mostly in the app's private files directory taken
 * from the passed Context, with a few methods taking a full path or working under the external
 * storage root held in SDCardRoot. The text, existence and delete methods each build one File and
 * act on it once. Both image savers go through saveImg, which picks JPEG or PNG from the name.
 * Several methods catch failures and report them as a default value (false, empty string,
 * expired), while saveTextStr rethrows them unchecked.
 */
package com.lorrodor.nblvyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * 文件保存,读取
 */
public class FilesHelp
{
	/**
	 * Absolute external storage path with a trailing separator, so names can be appended directly;
	 * set once in the constructor.
	 */
	public String SDCardRoot;// 获得文件根目录

	public FilesHelp()
	{
		// 得到当前外部存储设备的目录
		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
	}

	/**
	 * 保存字符串到文件
	 * 
	 * @fileName （如:abc.txt）
	 * @Text 字符串
	 * @return 成功返回true,失败抛出异常
	 */
	public boolean saveTextStr(String fileName, String Text, Context context)
	{
		// Any failure, including a null Text or fileName, becomes an unchecked exception carrying
		// its cause, so this never returns false.
		try
		{
			File cacheFile = new File(context.getFilesDir(), fileName);
			// FileOutputStream truncates an existing file, so the text replaces earlier contents;
			// the stream closes when the block exits.
			try (FileOutputStream fos = new FileOutputStream(cacheFile))
			{
				// getBytes uses the platform default charset, the same one getTxtFileStr's
				// InputStreamReader reads back with.
				fos.write(Text.getBytes());
			}
			return true;
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获得文本文件内容
	 * 
	 * @filename 文件名
	 * @return 字符串
	 */
	public String getTxtFileStr(String filename, Context context)
	{
		String cacheStr = "";
		try
		{
			BufferedReader br;
			File cacheFile = new File(context.getFilesDir(), filename);
			FileInputStream fis = new FileInputStream(cacheFile);
			br = new BufferedReader(new InputStreamReader(fis));
			// Only the first line is returned; on an empty file readLine gives null, so the result
			// is null rather than empty.
			cacheStr = br.readLine();
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			// A missing file or read error yields an empty string, which callers cannot tell from
			// an empty first line.
			cacheStr = "";
		}
		return cacheStr;
	}

	/**
	 * 判断文本文件是否存在
	 * 
	 * @filename 文件名
	 * @return 存在返回true,反之false
	 */
	public boolean fileIsExists(String fileName, Context context)
	{
		boolean b = false;
		try
		{
			// Exceptions are ignored, so any failure reports the file as absent.
			File file = new File(context.getFilesDir().toString(), fileName);
			if (file.exists())
			{
				b = true;
			}
		} catch (Exception e)
		{

		}
		return b;
	}

	/**
	 * 判断文本文件是否存在
	 * 
	 * @path 文件路径
	 * @return 存在返回true,反之false
	 */
	public boolean fileIsExists(String path)
	{
		boolean b = false;
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				b = true;
			}
		} catch (Exception e)
		{

		}
		return b;
	}

	/**
	 * 删除文本文件
	 * 
	 * @filename 文件名
	 */
	public void deleteFile(String fileName, Context context)
	{
		File file = new File(context.getFilesDir(), fileName);
		// delete's boolean result is dropped, so a missing file or failed delete passes silently.
		file.delete();
	}

	public void deleteFile(String path)
	{
		File file = new File(path);
		file.delete();
	}

	/**
	 * 判断图片是否过期
	 * 
	 * @param String
	 *            filename 文件名,包含后缀.如:imgThe.png
	 * @param String
	 *            criteria标准 秒:seconds;分钟:minutes;小时:hour;天:day;周:week;
	 * @param int
	 *            duration;时长
	 * @param Context
	 *            context
	 * 
	 * @return true:过期/false:未过期
	 */
	public boolean ifFileExpiredForImg(String fileName, String criteria,
			int duration, Context context)
	{
		boolean b = false;
		try
		{
			// fileName is appended to the files-directory path with no separator added, so it must
			// start with one to land inside that directory.
			File file = new File(context.getFilesDir() + fileName);
			Date oldTime = new Date(file.lastModified());// 最后修改日期
			Date nowTime = new Date();// 当前日期

			// Age in milliseconds; a missing file gives lastModified 0, but the exists check below
			// decides that case first.
			long l = nowTime.getTime() - oldTime.getTime();

			if (!file.exists()) // 文件不存在
			{
				b = true;
			} else if ("week".equals(criteria)) // 判断过期周
			{
				// Integer division truncates and expiry needs the count to exceed duration: with
				// criteria day and duration 2, an age of 2 days 23 hours gives 2 and is not
				// expired, while 3 days gives 3 and is.
				long day = l / 1000 / 60 / 60 / 24 / 7;
				b = day > duration ? true : false;
			} else if ("day".equals(criteria)) // 判断过期天
			{
				long day = l / 1000 / 60 / 60 / 24;
				b = day > duration ? true : false;
			} else if ("hour".equals(criteria))// 判断过期小时
			{
				long hour = l / 1000 / 60 / 60;
				b = hour > duration ? true : false;
			} else if ("minutes".equals(criteria))// 判断过期分钟
			{
				long minutes = l / 1000 / 60;
				b = minutes > duration ? true : false;
			} else if ("seconds".equals(criteria))// 判断过期秒
			{
				long seconds = l / 1000;
				b = seconds > duration ? true : false;
			} else
			{
				// An unrecognised criteria string counts as expired.
				b = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any error also counts as expired.
			b = true;
		}
		return b;
	}

	public boolean imgIsExists(String name, Context context)
	{
		boolean b = false;
		// An absent classpath resource gives a null stream; reading it throws inside the try, so
		// the method returns false.
		try (InputStream abpath = this.getClass().getResourceAsStream(
				"/assets/" + name))
		{
			// The resource bytes, decoded with the default charset, become the parent directory
			// that name is looked up in.
			String path = new String(InputStreamToByte(abpath));
			File file = new File(path, name);
			if (file.exists())
			{
				b = true;
			}
		} catch (Exception e)
		{

		}
		return b;
	}

	/**
	 * 将输入流转换成字节
	 * 
	 * @param is
	 * @throws IOException
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException
	{
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until end of stream; the caller closes the stream.
		while ((ch = is.read()) != -1)
		{
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * 获取文件IMG
	 * 
	 * @param context
	 * @param fileName
	 *            文件名(带后缀)
	 * 
	 * @return
	 */
	public Drawable getImg(Context context, String fileName)
	{
		// Built by plain concatenation, so fileName needs a leading separator; decodeFile returns
		// null when the file is missing or undecodable.
		Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir()
				.toString() + fileName);

		return new BitmapDrawable(bitmap);
	}

	/**
	 * 保存图片到文件夹
	 * 
	 * @param bm
	 *            图片
	 * @param fileName
	 *            img名(带.jpg)
	 */
	public void saveImgFile(Context context, Bitmap bm, String fileName)
	{
		// This path has no trailing separator and saveImg concatenates, so fileName should begin
		// with one here.
		String filePath = context.getFilesDir().toString();
		try
		{
			saveImg(filePath, bm, fileName);
		} catch (IOException e)
		{
			// Write failures are only printed; the caller gets no sign the image was not saved.
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片到文件夹
	 *
	 * @param bm
	 *            图片
	 * @param fileName
	 *            img名(带.jpg)
	 * @param filePath
	 *            保存路径
	 */
	public void saveImgFile(Context context, Bitmap bm, String fileName, String filePath)
	{
		try
		{
			saveImg(filePath, bm, fileName);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * filePath + fileName is joined without a separator, so filePath must end in one, as
	 * SDCardRoot does.
	 */
	private void saveImg(String filePath, Bitmap bm, String fileName) throws IOException
	{
		File dirFile = new File(filePath);
		if (!dirFile.exists())
		{ // 如果不存在
			// mkdir creates only the last level, so a missing parent leaves the directory absent
			// and the open below fails.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(filePath + fileName);
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile)))
		{
			// ".jpg" anywhere in the name selects JPEG, anything else PNG; quality 100 is the
			// maximum and PNG ignores it.
			if (fileName.contains(".jpg"))
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			else
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);

			bos.flush();
		}
	}

	/**
	 * 判断SDCard上的文件夹是否存在,不存在则创建
	 * 
	 * @param fileName
	 */
	public void isDirExist(String fileName)
	{
		// Creates a single directory level under the external storage root if it is not there yet.
		File file = new File(SDCardRoot + fileName + File.separator);
		if (!file.exists())
		{
			file.mkdir();
		}
	}

}
