/*
 * Static helpers for reading text files, copying files and folder trees, and running external
 * commands or multi-line shell scripts. Failures are printed as stack traces rather than thrown,
 * so callers learn of them only through return values and console output. The shared silence flag
 * suppresses progress and child output, and copyFile(File,File,boolean) sets it for one call and
 * then restores it. Folder copies build the target folder tree through makeDirs before copying
 * files into it, and executeScript runs through executeCMD.
 */
package base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** 文件操作类  */
@SuppressWarnings({"unchecked","rawtypes"})
public class FileUtil {
	
	/**  获取文件内容 */
	public static String getText(String fileName,String charset){
		// Reads the whole file in 64-char chunks in the given charset; on an encoding or I/O error
		// it prints the trace and returns the text read so far, which is empty if the file could
		// not be opened.
		StringBuilder sb = new StringBuilder();
		File f = new File(fileName);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f),charset));
			char[] chBuf = new char[64];
			int readLen;
			while((readLen=br.read(chBuf))!=-1){
				// A short last read is copied to an exact-length array so stale chars from the
				// previous read are not appended; a 70-char file appends 64 chars, then 6.
				if( readLen==chBuf.length ) sb.append(chBuf);
				else {
					char[] chBuf2 = new char[readLen];
					System.arraycopy(chBuf, 0, chBuf2, 0, readLen);
					sb.append(chBuf2);
				}
			}
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**  复制文件 */
	public static void copyFile(String src,String dest){
		if( src==null || src.equals("") ){ System.out.println("src is null."); return;	}
		File s = new File(src);
		File d = new File(dest);
		copyFile(s, d);
	}
	
	// Shared by all callers; when true, the charset copy and the command helpers stop printing
	// progress and child output.
	public static boolean silence = false;
	
	public static void copyFile(File src,File dest,boolean silent){
		// The previous value is restored so a silent copy does not change what later calls see.
		boolean previous = silence;
		silence = silent;
		copyFile(src,dest);
		silence = previous;
	}
	
	public static void copyFile(File src,File dest){
		// A missing source prints a message and returns; missing parent folders of dest are
		// created so the output stream can open, and an existing dest is overwritten.
		if( !src.exists() ) { System.out.println(src.getAbsolutePath() + " dose not exsits."); return; }
		File parentDir = dest.getParentFile();
		if( parentDir!=null && !parentDir.exists() ){ parentDir.mkdirs(); }
		try{
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
			byte[] buf = new byte[256];
			int len;
			// Only len bytes are written, so the last partial 256-byte chunk is copied exactly.
			while((len=dis.read(buf))!=-1){ 
				dos.write(buf,0,len);
			}
			dos.flush();
			dis.close(); dos.close();
		} catch(Exception e){ e.printStackTrace(); } 
	}
	
	// Chars are decoded with srcCharset and re-encoded with destCharset; unlike the byte copy,
	// missing parent folders of dest are not created.
	public static void copyFile(File src,String srcCharset,File dest,String destCharset){
		if( !src.exists() ) { System.out.println(src.getAbsolutePath() + " dose not exsits."); return; }
		try{
			InputStreamReader is = new InputStreamReader(new BufferedInputStream(new FileInputStream(src)),srcCharset);
			OutputStreamWriter os = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(dest)),destCharset);
			char[] chBuf = new char[64];
			int readLen;
			while((readLen=is.read(chBuf))!=-1){ os.write(chBuf,0,readLen); }
			os.flush();
			is.close();os.close();
			if( !silence ) System.out.println("copy "+dest.getAbsolutePath()+" successful!");
		} catch(Exception e){ e.printStackTrace(); } 
	}
	
	/** 递归复制文件夹下的所有文件和文件夹 */
	public static void copyDirs(String src,String dest){
		// Copies src into dest as a subfolder named after it, e.g. src a/b and dest c gives c/b.
		makeDirs(src,dest);
		File s = new File(src);
		File d = new File(dest,s.getName());
		copyDirs(s, d);
	}
	
	/** 递归复制文件夹下的所有文件和文件夹 */
	public static void copyDirs(String src,String dest,FileFilter filter){
		makeDirs(src,dest);
		File s = new File(src);
		File d = new File(dest,s.getName());
		copyDirs(s, d,filter);
	}
	// Copies the contents of src straight into dest, with no extra folder named after src.
	public static void copyFiles(String src,String dest,FileFilter filter){
		// ensure dest is a dir
		makeDirs2(src,dest);
		File s = new File(src);
		File d = new File(dest);
		copyFiles(s, d,filter);
	}
	public static void copyFiles(File src,File dest,FileFilter filter){
		if( src.isDirectory() ){
			for( File file : src.listFiles(filter) ){
				if( file.isDirectory() ) copyFiles(file, new File(dest,file.getName()),filter);
				else copyFiles(file, new File(dest,file.getName()),filter);
			}
		} else copyFile(src, dest);
	}
	
	// Recurses through subfolders, mirroring each name under dest; a plain-file src is copied
	// directly to dest.
	public static void copyDirs(File src,File dest){
		if( src.isDirectory() ){
			for( File file : src.listFiles() ){
				if( file.isDirectory() ) copyDirs(file, new File(dest,file.getName()));
				else copyFile(file, new File(dest,file.getName()));
			}
		} else copyFile(src, dest);
	}

	/** 递归复制文件夹下的所有文件和文件夹 */
	public static void copyDirs(File src,File dest,FileFilter filter){
		if( src.isDirectory() ){
			for( File file : src.listFiles(filter) ){
				if( file.isDirectory() ) copyDirs(file, new File(dest,file.getName()));
				else copyFile(file, new File(dest,file.getName()));
			}
		} else copyFile(src, dest);
	}
	/** 递归创建文件夹下的所有文件夹 */
	public static void makeDirs(String src,String dest){
		// A null, empty or missing source prints a message and returns before delegating.
		if( src==null || src.equals("") ){ System.out.println("src is null."); return;	}
		File d = new File(src);
		if( !d.exists() ){ System.out.println(src + " dose not exsits."); return; }
		File srcF= new File(src);
		File destF =  new File(dest);
		makeDirs(srcF, destF);
	}
	/** 递归创建文件夹下的所有文件夹 */
	public static void makeDirs(File src,File dest){
		if( !src.exists() ) { System.out.println(src.getAbsolutePath() + " dose not exsits."); return; }
		
		try{
			if( src.isDirectory() ){
				// Each source folder is recreated under dest by its own name, so src itself
				// appears inside dest; DirFilter limits the walk to folders, and files are
				// skipped.
				File destDir = new File(dest,src.getName());
				if( !destDir.exists() ){ destDir.mkdirs(); }
				for( File file : src.listFiles(new DirFilter()) ){
					makeDirs(file,destDir);
				}
			}
		} catch(Exception e){ e.printStackTrace(); } 
	}
	public static class DirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}
	public static void makeDirs2(String src,String dest){
		if( src==null || src.equals("") ){ System.out.println("src is null."); return;	}
		File d = new File(src);
		if( !d.exists() ){ System.out.println(src + " dose not exsits."); return; }
		File srcF= new File(src);
		File destF =  new File(dest);
		makeDirs2(srcF, destF);
	}
	/** 递归创建文件夹下的所有文件夹 */
	public static void makeDirs2(File src,File dest){
		if( !src.exists() ) { System.out.println(src.getAbsolutePath() + " dose not exsits."); return; }
		
		try{
			if( src.isDirectory() ){
				// Unlike makeDirs, dest stands for src itself, so only the subfolders of src are
				// recreated inside it.
				File destDir = dest;
				if( !destDir.exists() ){ destDir.mkdirs(); }
				for( File file : src.listFiles(new DirFilter()) ){
					makeDirs(file,destDir);
				}
			}
		} catch(Exception e){ e.printStackTrace(); } 
	}
	
	public static boolean executeCMD(Object cmd){ return executeCMD(cmd,null,null,null); }
	public static boolean executeCMD(Object cmd,String keyword){ return executeCMD(cmd,null,keyword,null); }
	public static boolean executeCMD(Object cmd,File dir){ return executeCMD(cmd,dir,null,null); }
	// Runs cmd, a String or a String[] of arguments, in dir (the current folder when null), and
	// returns true only if keyword occurs in a line of stdout or stderr; with no keyword, or after
	// any exception, it returns false. Stdout lines go to the listener if given, else to the
	// console unless silenced.
	public static boolean executeCMD(Object cmd,File dir,String keyword,CmdOutputListener listener){
		try{
			boolean needCheckKeyword = false;
			if( keyword!=null && !keyword.equals("") ) needCheckKeyword = true;
			boolean match = false;
			if( !silence ) System.out.println("cmd:"+cmd);
			Process p = null;
			Runtime rt = Runtime.getRuntime();
			if( cmd instanceof String[] ) p = rt.exec((String[])cmd,null,dir);
			else p = rt.exec((String)cmd,null,dir);
			if( p!=null ){
				// Stderr is drained on its own thread while stdout is read, so neither pipe can fill
				// and block the child. Both are decoded as UTF-8.
				final BufferedReader er = new BufferedReader(new InputStreamReader(p.getErrorStream(),"UTF-8"));
				// The anonymous thread can read only final values, so the keyword is copied and
				// its match flag is held in a one-element array.
				final String errKeyword = needCheckKeyword ? keyword : null;
				final boolean[] errMatch = { false };
				Thread errReader = new Thread(){
					public void run(){
						try{
							String line;
							while((line=er.readLine())!=null){
								if( !silence ) System.err.println(line);
								if( errKeyword!=null && line.indexOf(errKeyword)!=-1 ) errMatch[0] = true;
							}
							er.close();
						} catch(IOException e){ e.printStackTrace(); }
					}
				};
				errReader.start();
				InputStream is = p.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String line = "";
				while((line=br.readLine())!=null){
					if( listener!=null ){
						listener.readLine(line);
					} else if( !silence ) System.out.println(line);
					if( needCheckKeyword && line.indexOf(keyword)!=-1 ) match = true;
				}
				br.close();
				// Joining the stderr thread makes sure all its lines are read and its flag is set
				// before it is merged; the result depends on output alone, not on the exit code.
				errReader.join();
				if( errMatch[0] ) match = true;
			}
			return match;
		} catch(Exception e){ e.printStackTrace(); }
		return false;
	}
	
	public static void executeScript(List<String> lines,CmdOutputListener listener){
		String[] arr = new String[lines.size()];
		for(int i=0;i<lines.size();i++) arr[i] = lines.get(i);
		executeScript(arr,listener);
	}
	public static void executeScript(String[] lines,CmdOutputListener listener){
		try{
			// One line runs directly. Several lines are written to a new ./.temp*.sh in the working
			// directory, open to its owner alone, made executable, run, and then deleted.
			if( lines.length==0 ) return;
			else if( lines.length==1  ){ executeCMD(lines[0],null,null,listener); return; }
			File f = Files.createTempFile(Paths.get("."), ".temp", ".sh").toFile();
			PrintWriter pw = new PrintWriter(f);
			for(String line : lines){
				if( !silence ) System.out.println(line);
				pw.println(line);
			}
			pw.close();
			executeCMD("chmod 700 "+f.getPath());
			executeCMD(f.getPath(),null,null,listener);
			// The script is deleted only after executeCMD has read its output to the end.
			if( f.exists() ) f.delete();
		} catch(Exception e){ e.printStackTrace();}
	}
	
}
