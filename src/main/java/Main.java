/*
 * Command-line entry point: the first argument picks an action, matched case-insensitively after
 * trimming, and the rest are passed to the Excel-to-JSON converters, the diff extractor or the
 * command runner. An unknown action or a wrong argument count prints the usage text instead.
 */
import base.FileUtil;

import kof.ConvertorToJS;
import kof.DiffExtractor;

public class Main {
	public static void printUsages(){
		System.out.println("arguments: \nexportExcelToJSON xlsFile jsonFile pageIndex \nexportStringExcelToJSON  xlsFile jsonFile pageIndex  \nextractDiff cdnPath buildPath destPath");
		
	}
	public static void main(String[] args) {
		if( args.length==0 ){
			printUsages();
		} else if( args[0].trim().toLowerCase().equals("exportExcelToJSON".toLowerCase()) ){
			// Exactly four arguments are needed, the action plus three, e.g. exportExcelToJSON
			// a.xls a.json 2 gives page index 2.
			if( args.length==4 ){
				String xlsFile = args[1];
				String jsonFile = args[2];
				// A non-numeric page index makes parseInt throw NumberFormatException, which is
				// not caught here and ends the program.
				int index = Integer.parseInt(args[3]);
				System.out.println("exportExcelToJSON xlsFile:" + xlsFile + " jsonFile:" + jsonFile + " index:" + index);
				ConvertorToJS.exportExcelToJSON(xlsFile, jsonFile, index);
			} else {
				printUsages();
			}
		} else if( args[0].trim().toLowerCase().equals("exportStringExcelToJSON".toLowerCase()) ){
			if( args.length==4 ){
				String xlsFile = args[1];
				String jsonFile = args[2];
				int index = Integer.parseInt(args[3]);
				System.out.println("exportStringExcelToJSON " + xlsFile + " " + jsonFile + " " + index);
				ConvertorToJS.exportStringExcelToJSON(xlsFile, jsonFile, index);
			} else {
				printUsages();
			}
		} else if( args[0].trim().toLowerCase().equals("extractDiff".toLowerCase()) ){
			if( args.length==4 ){
				String cdnPath = args[1];
				String buildPath = args[2];
				String destPath = args[3];
				System.out.println("extractDiff cdnPath:" + cdnPath + " buildPath:" + buildPath + " destPath:" + destPath);
				DiffExtractor.extractDiff(cdnPath, buildPath, destPath);
			} else {
				printUsages();
			}
		} else if( args[0].trim().toLowerCase().equals("exec".toLowerCase()) ){
			// Everything after the action word becomes the command array, so exec ls -l runs {ls,
			// -l}; the boolean result is ignored.
			String[] args2 = new String[args.length-1];
			System.arraycopy(args, 1, args2, 0, args.length-1);
			FileUtil.executeCMD(args2);
		} else {
			printUsages();
		}
	}
}
