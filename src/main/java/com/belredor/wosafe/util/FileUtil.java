/*
 * File helpers rooted in two directories: a "wosafe" folder under external storage, and
 * Config.save_path. overDate compares today's date string with a fixed date. createPath makes two
 * subfolders of the first directory. savePayData and readPayData write and read a whole file there
 * as text. The rename, listing and existence checks work in Config.save_path, and each swallows
 * errors and returns a default.
 */
package com.belredor.wosafe.util;

import android.os.Environment;

import com.belredor.wosafe.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * Resolved once per FileUtil instance from the external storage root.
     */
    private String savePath =  Environment.getExternalStorageDirectory() + "/wosafe/";
    
    /**
     * @return 是否已过有效期
     */
    public boolean overDate() {
    	// Both strings are zero-padded yyyy-MM-dd, so string order equals date order; the result
    	// is true only from the day after the fixed date.
    	boolean bo = false;
        String nowTime = TimeUtil.getNowDate();
        String overTime = "2015-01-30";
        if(overTime.compareTo(nowTime) < 0) {
        	bo = true;
        }
    	return bo;
    }
    

    /**
     * 创建文件路径
     */
    public void createPath() {
        // mkdirs also creates savePath itself when it is missing.
        String path = savePath + "vioce/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        path = savePath + "sound_recorder/";
        f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }
    
    /**
     * 保存支付信息
     * 
     * @param filename
     * @param content
     */
    public void savePayData(String filename, String content) {
        // Any existing file is truncated and replaced; errors are only printed, so the caller
        // cannot tell whether the write succeeded.
        try {
            File fl = new File(savePath);
            if (!fl.exists()) {
                fl.mkdirs();
            }
            fl = new File(savePath + filename);
            if (!fl.exists()) {
                fl.createNewFile();
            }
            FileOutputStream mFile = new FileOutputStream(fl);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // decoding in readPayData.
            mFile.write(content.getBytes());
            mFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读支付信息
     * 
     * @param filename
     * @return
     */
    public String readPayData(String filename) {
        // Stays null when the file is missing or reading fails.
        String res = null;
        try {
            byte[] buffer = new byte[512];
            File fl = new File(savePath + filename);
            FileInputStream fin = new FileInputStream(fl);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 512-byte chunks until read returns -1, so file size is not limited by the
            // buffer.
            int nrb = fin.read(buffer, 0, 512); // read the content file to byte
                                                // array
            while (nrb != -1) {
                baos.write(buffer, 0, nrb);
                nrb = fin.read(buffer, 0, 512);
            }
            buffer = baos.toByteArray();
            fin.close();
            // 用来将字节转换成 String
            res = new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * 文件重命名
     * 
     * @param oldfile
     * @param newfile
     * @return
     */
    public boolean renameFile(String oldfile, String newfile) {
        boolean result = false;
        try {
            // Both names are resolved against Config.save_path, not savePath.
            File of = new File(Config.save_path + oldfile);
            File nf = new File(Config.save_path + newfile);
            // False when oldfile does not exist or the rename fails.
            if (of.exists()) {
                result = of.renameTo(nf);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 获取文件列表
     * 
     * @param extname
     * @return
     */
    public List<String> getFiles(String extname) {
        // The two fixed entries always come first, even when the directory cannot be listed.
        List<String> vec = new ArrayList<String>();
        vec.add("来自女人的电话");
        vec.add("来自男人的电话");
        try {
            File fdir = new File(Config.save_path);
            // list returns null when the path is not a readable directory; the exception thrown in
            // the loop is caught, leaving only the fixed entries.
            String[] m_dir = fdir.list();
            for (String f : m_dir) {
                if (f.endsWith(extname)) {
                    // The temporary file is skipped, and each match is listed minus its last five
                    // characters, so with extname ".mpeg" the file "rain.mpeg" appears as "rain".
                    if (!f.equals("tmp" + extname))
                        vec.add(f.substring(0, f.length() - 5));
                }
            }
            return vec;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vec;
    }

    /**
     * 文件存在性
     * 
     * @param filename
     * @return
     */
    public boolean fileExist(String filename) {
        boolean result = false;
        try {
            // False when the file is missing or the check throws.
            File f = new File(Config.save_path + filename);
            result = f.exists();
        } catch (Exception ex) {
        }
        return result;
    }
  
}
