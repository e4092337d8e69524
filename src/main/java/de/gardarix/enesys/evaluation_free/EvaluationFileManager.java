/*
 * Stores evaluation results as text files in one fixed folder on external storage and parses them
 * back. An instance creates a new file under a free name and keeps it open through a
 * RandomAccessFile, so writeToFile, readFile and closeFile only work after the constructor has
 * opened it, and closeFile ends that use. The static methods read a file by name into lines and
 * pick fields by position: index 0 is the database version, 1 the track count, 2 a bracketed list
 * of track file names, 3 an integer temperature condition, and each line from index 4 on one
 * vehicle as a semicolon-separated id and four bracketed number lists.
 */
package de.gardarix.enesys.evaluation_free;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EvaluationFileManager {
    private static final String TAG = "EvaluationsFileManager";

    //Dateiname für die Auswertungsdateien
    public static final String FILE_NAME = "EValuation ";
    public static final String TIME_FORMAT = "dd_MM_yy";

    /**
     * Set only when the constructor created a new file; it must be non-null before the write, read
     * and close methods are called.
     */
    RandomAccessFile randomAccessFile;
    String finalFileName;

    /**
     * Built once at class load; the trailing slash lets it be joined to a file name by plain
     * concatenation, as the RandomAccessFile open below does.
     */
    private static final String EXTERNAL_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EValuationFree/EvaluationsFree/";

    public EvaluationFileManager(String filename){
        // Starting at 1 makes the first retry for a taken name end in "#2".
        createFileIfDoesntExist(filename, 1);
    }

    /**
     * A taken name is retried as "name #2", "name #3" and so on. split(" #")[0] drops the earlier
     * suffix, so "EValuation a #2" with counter 3 becomes "EValuation a #3". A missing directory
     * is created first, and then counting restarts at 1. After an IOException, or when the
     * directory cannot be created, randomAccessFile and finalFileName stay null.
     */
    private void createFileIfDoesntExist(String filename, int counter){

        try {
            File evaluationFileDir = new File(EXTERNAL_FILE_PATH);
            File fileToCreate = new File(evaluationFileDir, filename);

            if (fileToCreate.exists() == false) {
                if (evaluationFileDir.exists()) {
                    fileToCreate.createNewFile();
                    // Mode "rw" opens for reading and writing, with the pointer at 0 of the new,
                    // empty file.
                    randomAccessFile = new RandomAccessFile(EXTERNAL_FILE_PATH + filename, "rw");
                    finalFileName = filename;
                } else {
                    if (evaluationFileDir.mkdirs())
                        createFileIfDoesntExist(filename, 1);
                }
            }
            else{
                counter++;
                createFileIfDoesntExist(filename.split(" #")[0]+" #"+counter,counter);
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public boolean writeToFile(String line){
        boolean fileWritten;
        try{
            // writeBytes writes at the current file pointer and advances it, so successive calls
            // append; after readFile the pointer sits at the end, so later writes still append.
            randomAccessFile.writeBytes(line);
            fileWritten = true;
        } catch (IOException e){
            fileWritten = false;
            Log.e(TAG, e.toString());
        }
        return fileWritten;
    }

    /**
     * Reads back the bytes that writeToFile wrote, one char each. Returns "" when reading throws
     * an IOException.
     */
    public String readFile(){
        String fileString = "";
        try{
            // Seeks to the start because earlier writes leave the pointer at the end.
            randomAccessFile.seek(0);
            byte[] bytes = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(bytes);
            fileString = new String(bytes, "ISO-8859-1");
        } catch (IOException e){
            Log.e(TAG, e.toString());
        }

        return fileString;
    }

    public String getFileName(){
        return finalFileName;
    }

    public boolean closeFile(){
        boolean closed = false;

        try{
            // Once closed, writeToFile returns false and readFile returns "", since further access
            // throws IOException that they catch.
            randomAccessFile.close();
            closed = true;
        } catch (IOException e){
            Log.e(TAG, e.toString());
        }

        return closed;
    }

    public static List<String> getAllEvaluations(){
        List<String> ListAllEvaluations = new ArrayList<>();

        File evaluationDirectory = new File(EXTERNAL_FILE_PATH);
            if (evaluationDirectory.exists()){
                // Every entry of the folder is returned unfiltered, subdirectories included; a
                // missing folder yields an empty list.
                File[] files = evaluationDirectory.listFiles();
                for(File f : files){
                    ListAllEvaluations.add(f.getName());
                }
            }
        return ListAllEvaluations;
    }


    public static BufferedReader openFile(String filename){
        BufferedReader br;
        try {
            File evaluationFileDir = new File(EXTERNAL_FILE_PATH);
            File fileToOpen = new File(evaluationFileDir, filename);
            if(fileToOpen.exists()) {
                // InputStreamReader decodes with the platform default charset. The caller owns and
                // must close the returned reader; null means the file is missing or could not be
                // opened.
                FileInputStream fis = new FileInputStream(fileToOpen.getAbsolutePath());
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                br = new BufferedReader(inputStreamReader);
            }
            else {
                br = null;
                Log.d(TAG, "File exitiert nicht!");
            }
        } catch (IOException e) {
            br = null;
            Log.e(TAG, "Fehler beim lesen der Datei");
        }
        return br;
    }

    public static List<String> getFileContent(String filename){
        List<String> lines = new ArrayList<>();
        BufferedReader br = openFile(filename);
        try {
            String line;
            // Reads to end of file; an IOException discards the lines read so far and returns null
            // instead of a list.
            while ((line=br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
        } catch (IOException e) {
            lines = null;
            Log.d(TAG, "Fehler readLinesFromFile()");
        }
        return lines;
    }

    public static String getDbVersion(String filename){
        // Index 0 holds the database version; an empty file throws IndexOutOfBoundsException.
        return getFileContent(filename).get(0);
    }

    public static int[] getNumberOfTracksAndVehicles(String filename){
        List<String> lines = getFileContent(filename);
        // Fewer than two lines throw IndexOutOfBoundsException and a non-integer at index 1 throws
        // NumberFormatException; EvaluationAdapter catches both.
        int numberTracks = Integer.parseInt(lines.get(1));
        // The first four lines are header, so a six-line file gives 6 - 4 = 2 vehicles.
        int numberVehicles = lines.size()-4;
        int [] arrTracksAndVehicles = {numberTracks, numberVehicles};
        return arrTracksAndVehicles;
    }



    /**
     * Finds the vehicle line that starts with the id and a semicolon, so id 1 does not match a
     * line starting "12;", and parses its second field as charging states. The array holds two
     * entries per track and unfilled slots stay 0.0; with 2 tracks, "[0.8,0.6,0.5,0.3]" fills all
     * four. If several lines match, the last one wins. Unlike the getters below, a non-numeric
     * entry here throws NumberFormatException to the caller.
     */
    public static double[] getChargingStates(List<String> lines, int vehicleDbId){

        int numberOfTracks = Integer.parseInt(lines.get(1));
        double[] arrChargingStates = new double[numberOfTracks*2];
        for(int h = 4; h < lines.size(); h++){
            if (lines.get(h).startsWith(vehicleDbId+";")){
                String[] stringSeperates = lines.get(h).split(Pattern.quote(";"));
                // Brackets become spaces so trim removes them: "[1.5, 2]" turns into "1.5, 2", and
                // Double.parseDouble ignores the space before 2.
                String arrayInBraces = stringSeperates[1].replace('[', ' ').replace(']', ' ').trim();
                String[] arrChargingStatesAsString = arrayInBraces.split(Pattern.quote(","));
                for (int k = 0; k<arrChargingStatesAsString.length; k++){
                    arrChargingStates[k] = Double.parseDouble(arrChargingStatesAsString[k]);
                }
            }
        }
        return arrChargingStates;
    }

    /**
     * Same lookup as getChargingStates but on the third field with one value per track; an
     * unparseable entry is logged and its slot stays 0.0.
     */
    public static double[] getChargingPowers(List<String> lines, int vehicleDbId){
        int numberOfTracks = Integer.parseInt(lines.get(1));
        double[] arrChargingPowers = new double[numberOfTracks];
        for(int h = 4; h < lines.size(); h++){
            if (lines.get(h).startsWith(vehicleDbId+";")){
                String[] stringSeperates = lines.get(h).split(Pattern.quote(";"));
                String arrayInBraces = stringSeperates[2].replace('[', ' ').replace(']', ' ').trim();
                String[] arrChargingPowersAsString = arrayInBraces.split(Pattern.quote(","));
                for (int k = 0; k<arrChargingPowersAsString.length; k++){
                    try{
                        arrChargingPowers[k] = Double.parseDouble(arrChargingPowersAsString[k]);
                    } catch (NumberFormatException e){
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
        return arrChargingPowers;

    }


    /**
     * Same as getChargingPowers, on the fourth field.
     */
    public static double[] getSpecificConsumptions(List<String> lines, int vehicleDbId){
        int numberOfTracks = Integer.parseInt(lines.get(1));
        double[] arrSpecificConsumptions = new double[numberOfTracks];
        for(int h = 4; h < lines.size(); h++){
            if (lines.get(h).startsWith(vehicleDbId+";")){
                String[] stringSeperates = lines.get(h).split(Pattern.quote(";"));
                String arrayInBraces = stringSeperates[3].replace('[', ' ').replace(']', ' ').trim();
                String[] arrChargingPowersAsString = arrayInBraces.split(Pattern.quote(","));
                for (int k = 0; k<arrChargingPowersAsString.length; k++){
                    try{
                        arrSpecificConsumptions[k] = Double.parseDouble(arrChargingPowersAsString[k]);
                    } catch (NumberFormatException e){
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
        return arrSpecificConsumptions;

    }


    /**
     * Same as getChargingPowers, on the fifth field.
     */
    public static double[] getFuelsNeeded(List<String> lines, int vehicleDbId){
        int numberOfTracks = Integer.parseInt(lines.get(1));
        double[] arrFuelNeeded = new double[numberOfTracks];
        for(int h = 4; h < lines.size(); h++){
            if (lines.get(h).startsWith(vehicleDbId+";")){
                String[] stringSeperates = lines.get(h).split(Pattern.quote(";"));
                String arrayInBraces = stringSeperates[4].replace('[', ' ').replace(']', ' ').trim();
                String[] arrChargingPowersAsString = arrayInBraces.split(Pattern.quote(","));
                for (int k = 0; k<arrChargingPowersAsString.length; k++){
                    try{
                        arrFuelNeeded[k] = Double.parseDouble(arrChargingPowersAsString[k]);
                    } catch (NumberFormatException e){
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
        return arrFuelNeeded;

    }

    /**
     * Returns ids in file order; a vehicle line whose text before the first semicolon is not an
     * integer throws NumberFormatException.
     */
    public static List<Integer> getVehicleIds(List<String> lines) {

        List<Integer> idList = new ArrayList<>();
        //Die Zeilen mit den IDs der Fahrzeuge sind im Content ab Index 4
        for (int i = 4; i < lines.size(); i++) {
            //Extraktion der Fahrzeug-ID
            idList.add(Integer.parseInt(lines.get(i).split(Pattern.quote(";"))[0]));
        }
        return idList;
    }

    public static String[] getTrackFileNames(String filename){
        List<String> lines = getFileContent(filename);
        // Index 2 holds a list such as "[a.csv, b.csv]", which becomes {"a.csv", "b.csv"} after
        // splitting on commas and trimming each part.
        String trackNames = lines.get(2).replace('[',' ').replace(']',' ').trim();
        String trackNamesArray[]=trackNames.split(Pattern.quote(","));
        for (int k = 0; k<trackNamesArray.length; k++) {
            trackNamesArray[k] = trackNamesArray[k].trim();
            Log.d(TAG, trackNamesArray[k]);
        }
        return trackNamesArray;
    }

    public static int getTempCondition(String filename){
        List<String> lines = getFileContent(filename);
        // Index 3 must parse as an int, or NumberFormatException reaches the caller.
        return Integer.parseInt(lines.get(3));
    }

    /**
     * Returns false both for a missing file and when File.delete fails.
     */
    public static boolean deleteFile(String filename){
        File evaluationFileDir = new File(EXTERNAL_FILE_PATH);
        File fileToDelete = new File(evaluationFileDir, filename);
        boolean fileDeleted;
        if(fileToDelete.exists()) {
            fileDeleted = fileToDelete.delete();
        }
        else{
            Log.d(TAG, "File exitiert nicht!");
            fileDeleted = false;
        }
        return fileDeleted;
    }

}
