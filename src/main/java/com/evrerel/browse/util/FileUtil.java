/*
 * Static file helpers for reading a file as text or as trimmed lines, writing UTF-8 or GB2312
 * text, preallocating a file and saving bitmaps as PNG. Failures are caught and printed rather
 * than thrown, so readers return null and writers silently write nothing; callers must check for
 * null. createFile, which makes missing parent folders, is the shared first step of WriteFile and
 * saveBitmap.
 */
package com.evrerel.browse.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * Returns null when the file is missing or reading fails, and "" for an empty file. Uses the
     * platform default charset.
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
            	// Lines are joined with "\n\r" between them and none after the last: "a","b" gives
            	// "a\n\rb". A leading empty line gets no separator after it, so "","b" gives "b".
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
    
    public static void createdat(String filename,int size){
    	try {
			File isExistFile=new File(filename);
			// An existing file is left as it is, whatever its length.
			if(!isExistFile.exists()){
				
				RandomAccessFile randomFile = new RandomAccessFile(
						isExistFile, "rw");
				try {
					// Grows the new file to size bytes; RandomAccessFile does not define the
					// contents of the extended part.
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

    /**
     * Appends text to the file (or replaces it when append is false), making its folders. A null
     * or unwritable path writes nothing; it never throws.
     */
    public static void WriteFile(String path, String text, boolean append) {
        if (path == null || path.length() == 0 || text == null) {
            return;
        }
        Writer writer = null;
        try {
            // When append is false an existing file is truncated; UTF-8 is used regardless of the
            // platform default.
            writer = new OutputStreamWriter(new FileOutputStream(createFile(path), append), "UTF-8");
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The file at path, with its folders made. */
    public static File createFile(String path) {
        File file = new File(path);
        // The absolute form gives a bare name like "a.txt" a parent folder instead of null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the stream throws and the
            // caller's catch handles it.
            parent.mkdirs();
        }
        return file;
    }

    /** A stream that appends to the file, or null when it can't be opened. */
    public static FileOutputStream getFileOutputStream(File file) {
        try {
            return new FileOutputStream(file, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void gb2312Write(String text, FileOutputStream out) {
        if (out == null || text == null) {
            return;
        }
        try {
            // The caller owns the stream: it is neither flushed nor closed here. Characters GB2312
            // cannot encode become the charset's replacement bytes.
            out.write(text.getBytes("GB2312"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's non-empty lines, or null when it can't be read. */
    public static List<String> ReadErrorUrlFile(File file) {
        try {
            // Null means unreadable, such as a missing file; an empty list means the file holds
            // only blank lines. readLines closes the stream.
            return readLines(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    /** The asset's non-empty lines, or null when it can't be read. */
    public static List<String> ReadErrorUrlFileFromAssets(Context context, String name) {
        try {
            return readLines(context.getAssets().open(name));
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed before testing and storing, so whitespace-only lines are
                // dropped and kept lines lose their edge spaces.
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } finally {
            // Closing the reader also closes the wrapped input stream, even when reading throws.
            reader.close();
        }
    }

    /** Writes the bitmap as a PNG file name in folder. */
    public static void saveBitmap(String folder, String name, Bitmap bitmap) {
        if (folder == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(createFile(folder + File.separator + name));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
