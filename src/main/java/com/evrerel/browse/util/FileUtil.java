package com.evrerel.browse.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {
    /**
     * Returns null if the file is missing or on any error, and "" for an empty file. Lines are
     * joined with "\n\r" and the last line gets no terminator. Empty lines before the first
     * non-empty line are dropped: "", "a" gives "a".
     */
    public static String ReadFile(File file) {
        BufferedReader reader = null;
        String content = "";
        try {
        	
            if(!file.exists()){
            	return null;
            }
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while((tempString = reader.readLine()) != null)    {
            	content += (content.equals("")? "":"\n\r") + tempString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally{
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
    
    /**
     * Only creates the file when it does not exist, sized to size bytes. An existing file keeps
     * its length. Errors are printed, not thrown.
     */
    public static void createdat(String filename,int size){
    	try {
			long time = System.currentTimeMillis();
			File isExistFile=new File(filename);
			if(!isExistFile.exists()){
				
				RandomAccessFile randomFile = new RandomAccessFile(
						isExistFile, "rw");
				try {
					randomFile.setLength(size);
				} finally {
					randomFile.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
