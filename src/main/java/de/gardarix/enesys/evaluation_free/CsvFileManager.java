package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CsvFileManager {

    //Feste Variablen
    private static final String EXTERNAL_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EValuationFree/CsvFree/";
    private static final String FILE_ENDING = ".csv";
    private static final String FORMAT = "dd_MM_yyyy_HH_mm_ss";
    private static final String TAG = "CsvFileManager";

    //Übergebene Variablen
    private Context context;
    private String trackName;
    private int numberPassengers;
    private String[] columNames;
    private SimpleDateFormat dateFormat;

    //Selbst verwaltete Variablen
    private String fileName;
    private FileOutputStream fos = null;
    private OutputStreamWriter osw = null;
    private boolean opened = false;

    private final char DELIMITER = ';';
    /**
     * Lines end with a single '\n', which BufferedReader.readLine accepts as a line end.
     */
    private final char CRLF = '\n';

    /**
     * Konstruktor des CsvFileManagers.
     * @param trackName Name der Strecke
     * @param numberOfPassengers Anzahl der Passagiere, welche die Strecke gefahren sind
     * @param context Context
     * @param columnNames Spaltenbezeichnungen
     */
    public CsvFileManager(String trackName, int numberOfPassengers, Context context, String... columnNames){
        this.context = context;
        this.columNames = columnNames;
        this.trackName = trackName;
        this.numberPassengers = numberOfPassengers;
    }
    /**
     * Hängt zur Datei in eine neue Zeile Daten -> Die Anzahl der Daten richtet sich
     * nach den vergebenen Spaltenbezeichnungen
     * @param data Daten, welche in die Datei geschrieben werden.
     */
    public void writeToFile(double... data){
        // Writes are skipped unless createFile opened the writer. Every value, the last one
        // included, is followed by ';', and String.split drops the trailing empty field when the
        // file is read. The number of values is not checked against the column names.
        if(opened&&osw!=null) {
            try {
                for (int i = 0; i < data.length; i++) {
                    osw.append(Double.toString(data[i]));
                    osw.append(DELIMITER);
                    Log.d(TAG, Double.toString(data[i]));
                }
                osw.append(CRLF);
            } catch (IOException e) {
                Log.e(TAG, "Problem beim Anhängen von Daten");
                // On a write error the file is closed, and it is deleted if no data row was
                // counted.
                closeFile(true,1);
            }
        }
    }

    /**
     * Vorsicht! Diese Methode nicht während der Fahrt ausführen, da hier komplett die Datei
     * beschrieben wird! Ergänzt den Titel der leeren CSV-Datei z.B. um die Distanz
     * der Strecke, etc...
     * @param header Kann beliebig groß sein, wird mittels Semikolon in der Datei getrennt
     */
    public void writeHeaderToFile(String[] header){
        try{
            // Rewrites the first line in place. The new line must not be longer than the original
            // first line, which is the track name, ';', the passenger count and 501 dashes. A
            // longer line runs into the column-name line. Unused dashes stay behind the new text.
            RandomAccessFile file = new RandomAccessFile(EXTERNAL_FILE_PATH+fileName,"rw");
            String line = "";
            file.seek(0);
            String trackTitle = file.readLine();
            // Keeps "trackName;passengers" by cutting at the first '-', so a track name containing
            // '-' is cut there as well.
            line+=trackTitle.split("-")[0];
            line+=";";
            for(int i = 0; i < header.length; i++){
                line+=header[i];
                line+=";";
            }
            Log.d(TAG,line);
            file.seek(0);
            // writeBytes keeps only the low eight bits of each char, so header values should be
            // ASCII. After this call header[i] sits at field i+2: 2 track points, 3 distance, 4
            // duration, 5 charging ports, 6 to 9 the values read by the getCalculated methods.
            file.writeBytes(line.trim());
            file.seek(0);
            Log.d(TAG,file.readLine());
            file.close();
        } catch (IOException e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Schließt den OutputStream, welcher zum Schreiben auf die Datei nötig ist.
     * @param shouldBeDeleted Wenn gesetzt=TRUE, wird die Datei gelöscht, wenn diese
     *                        weniger als minInputEntries Einträge besitzt.
     * @param minInputEntries Mindestanzahl an Feldern, falls shouldBeDeleted=TRUE
     */
    public boolean closeFile(boolean shouldBeDeleted,int minInputEntries){
        boolean fileDeleted = false;
        if(opened&&osw!=null) {
            try{
                // Closing flushes the writer. The line count below reads the file from disk, so it
                // has to come after the close.
                osw.close();
                opened = false;
                Log.d(TAG,"Datei "+fileName+"geschlossen");
                if(shouldBeDeleted){
                    //Datei löschen, falls diese zu wenige Daten enthält
                    int entries = getTrackPointsFromFile(fileName);
                    if (entries<minInputEntries) {
                        Log.d(TAG,"File hat nicht genügend Einträge und wird gelöscht...");
                        fileDeleted = deleteFile(fileName);
                    }
                }
            }catch(IOException e){
                Log.e(TAG,"Problem beim Datei-Schließen");
            }
        }
        // True only when the file was actually deleted. It is also false when the file was not
        // open.
        return fileDeleted;
    }

    /**
     * Legt eine Datei im Ordner EValuationFree/CsvFree im externen Speicher an und fügt
     * den CSV-File direkt die Spaltenbezeichnungen und Titel (hier: Trackname) bei.
     */
    public void createFile(){
        try {
            File internalFilePath = new File(EXTERNAL_FILE_PATH);
            dateFormat = new SimpleDateFormat(FORMAT);
            // Names have one-second resolution. A second file created within the same second gets
            // the same name, and the stream below truncates the earlier file.
            fileName = dateFormat.format(new Date()) + FILE_ENDING;
            File csvFile = new File(internalFilePath, fileName);
            if (internalFilePath.exists()) {
                Log.d(TAG,"Pfad existiert...");
                // Creates or truncates the file. opened is set before the first two lines are
                // written.
                this.fos = new FileOutputStream(csvFile.getAbsolutePath());
                // No charset is given, so the platform default is used.
                this.osw = new OutputStreamWriter(fos);
                this.opened = true;
                Log.d(TAG, "Datei " + fileName + " ," + trackName + " angelegt!");

                //Trackname hinzufügen...
                osw.append(trackName);
                osw.append(DELIMITER);
                //Anzahl der Passagiere
                osw.append(""+numberPassengers);
                // The 501 dashes reserve room in the first line so that writeHeaderToFile can
                // later overwrite it in place without shifting the column names and data below.
                // Readers strip the dashes by splitting on '-'.
                for(int i = 0; i <= 500; i++) {
                    osw.append("-");
                }
                osw.append(CRLF);

                for(int i = 0; i < columNames.length; i++) {
                    osw.append(columNames[i]);
                    osw.append(DELIMITER);
                }
                osw.append(CRLF);
            } else {
                Log.d(TAG, "Pfad muss angelegt werden!");
                // After creating the directory, the method calls itself again and now takes the
                // branch that opens the writer.
                internalFilePath.mkdirs();
                csvFile.createNewFile();
                createFile();
            }
        } catch(IOException e) {
            Log.e(TAG, "Problem beim Datei-Anlegen!");
            // Acts only if the writer had been opened. The file is then deleted when no data row
            // was counted.
            closeFile(true,1);
            opened = false;
        }
    }

    /**
     * @return Ob Datei geöffnet
     */
    public boolean isFileOpen(){
        return opened;
    }

    /**
     * Erfragt die FileNamen
     * @return Rückgabe des Dateinamens
     */
    public String getFileName(){
        return fileName;
    }

    /**
     * Löscht bei Bedarf die übergebene Datei aus dem externen Speicher
     * @param fileName Name der Datei
     * @return TRUE, wenn Löschvorgang erfolgreich
     */
    public static boolean deleteFile(String fileName){
        boolean fileDeleted = false;
        File filePath = new File(EXTERNAL_FILE_PATH);
        File file = new File(filePath,fileName);
        if(file.exists()){
            fileDeleted = file.delete();
        }else{
            Log.d(TAG,"File exitiert nicht!");
        }
        return fileDeleted;
    }

    /**
     * @return Liste aller Dateien, die im externen Pfad hinterlegt sind
     */
    public static List<String> getAllCsvFiles(){
        List<String> csvFiles = new ArrayList<>();
        File filePath = new File(EXTERNAL_FILE_PATH);
        if (filePath.exists()) {
            File[] files = filePath.listFiles();
            if(files.length>0){
                for(File f : files){
                    //Test auf Endung, Länge des Dateinamens und nicht leere Datei
                    if(    f.getName().endsWith(FILE_ENDING)
                        && f.getName().length()==FILE_ENDING.length()+FORMAT.length()
                        && f.length()>0){
                        csvFiles.add(f.getName());
                        Log.d(TAG, f.getName()+"-Dateigröße: "+f.length() );
                    }else{
                        Log.w(TAG,"Datei: "+f.getName()+"-Dateigröße: "+f.length()+" -> wird nicht gelistet...");
                    }
                }
            }
        }
        return csvFiles;
    }

    /**
     * Oeffnet die Datei und liest die Zeilen aus.
     * @param csvFileNameFromInternalPath Dateiname der Datei aus dem externen Speicher.
     * @return Array von Strings, die die Daten enthalten.
     */
    public static String[] readLinesFromFile(String csvFileNameFromInternalPath){
        String[] lines;
        BufferedReader reader = openFile(csvFileNameFromInternalPath);
        int linNumIn = 0;
        try {
            String line = "";
            lines = new String[1];
            while ((line = reader.readLine()) != null) {
                linNumIn++;
                lines[linNumIn-1] = line;
                String[] wastelines = lines;
                lines = new String[linNumIn+1];
                for(int i = 0; i < wastelines.length; i++){
                    lines[i]=wastelines[i];
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.d(TAG,"Fehler readLinesFromFile()");
            lines = null;

        }
        return lines;
    }

    public static String readLineFromFile(String csvFileNameFromInternalPath, int linNumOut){
        String line = "";
        BufferedReader reader = openFile(csvFileNameFromInternalPath);
        int linNumIn = 0;
        try {
            while((line = reader.readLine())!= null){
                // linNumOut is zero-based: 0 is the header and 1 is the column names. If the file
                // has fewer lines, line ends up null.
                if(linNumIn == linNumOut){
                    break;
                }
                linNumIn++;
            }
            reader.close();
        } catch (IOException e) {
            Log.d(TAG,"Fehler readLineFromFile()");
        }
        return line;
    }

    /**
     * Oeffnet die Datei und gibt einen BufferdReader auf diese Datei zurueck.
     * @param csvFileNameFromInternalPath Dateiname der Datei aus dem externen Speicher.
     * @return Der BufferedReader auf diese Datei.
     */
    public static BufferedReader openFile(String csvFileNameFromInternalPath){
        BufferedReader reader = null;
        try{
            File internalFilePath = new File(EXTERNAL_FILE_PATH);
            File csvFile = new File(internalFilePath,csvFileNameFromInternalPath);
            // The reader stays null when the file does not exist or cannot be opened.
            if(csvFile.exists()){
                FileInputStream fis = new FileInputStream(csvFile.getAbsolutePath());
                InputStreamReader isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);
            }else{
                Log.d(TAG,"File exitiert nicht!");
            }
        } catch (IOException e) {
            Log.e(TAG,"Fehler beim lesen der Datei");
        }

        return reader;
    }

    /**
     * Liest die Kopfzeile aus der Datei.
     * @param fileName Name der Datei.
     * @return Header der Datei.
     */
    public static String getTrackHeaderFromFile(String fileName){
        return readLineFromFile(fileName,0);
    }

    /**
     * Liest aus dem Header den 0. Eintrag (hier:TrackName) aus.
     * @param fileName Name der Datei.
     * @return TrackName
     */
    public static String getTrackNameFromFile(String fileName){
        String trackName = getTrackHeaderFromFile(fileName);
        try{
            trackName = trackName.split(";")[0];
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return trackName;
    }

    /**
     * Liest aus dem Header den 1. Eintrag (hier:Anzahl der Passagiere) aus.
     * @param fileName Name der Datei.
     * @return Anzahl der Passagiere
     */
    public static int getNumberOfPassengersFromFile(String fileName){
        int numberPaxOfTrack = 0;
        String trackHeader = getTrackHeaderFromFile(fileName);
        try{
            // Before writeHeaderToFile runs, field 1 is the passenger count followed by the dash
            // padding, and splitting on '-' removes the padding. After it runs, field 1 is the
            // bare count.
            String numberPaxStr = trackHeader.split(";")[1].split("-")[0];
            numberPaxOfTrack = Integer.parseInt(numberPaxStr);
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return numberPaxOfTrack;
    }

    /**
     * Liest das Datum aus dem Dateinamen aus.
     * @param fileName Name der Datei.
     * @return Datum, an dem die Datei angelegt wurde.
     */
    public static String getTrackDateFromFile(String fileName){
        String date = "";
        // Relies on the name made by createFile. Fields 0 to 2 are day, month and year, joined
        // with '.'.
        String[] seperates = fileName.split("_");
        date+=seperates[0]+".";
        date+=seperates[1]+".";
        date+=seperates[2];
        return date;
    }

    /**
     * Liest den Zeitpunkt aus dem Dateinamen aus.
     * @param fileName Name der Datei.
     * @return Zeit, zu der die Datei angelegt wurde.
     */
    public static String getTrackTimeFromFile(String fileName){
        String time = "";
        String[] seperates = fileName.split("_");
        time+=seperates[3]+":";
        time+=seperates[4]+":";
        // Fields 3 to 5 are hours, minutes and seconds, and the last one carries ".csv".
        time+=seperates[5].split(Pattern.quote("."))[0];// Entfernt die Endung .csv
        return time;
    }

    public static String[] getColumNamesFromFile(String fileName){
        String columnNameString = readLineFromFile(fileName,1);
        String[] seperates = columnNameString.split(";");
        return seperates;
    }

    /**
     * Unparsable values here become 0. The latitude, altitude and other fixed column readers throw
     * NumberFormatException instead.
     */
    public static List<Double> getLongitudesFromFile(String fileName){
        List<Double> longs = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Longitude")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            double lon = 0;
            try{
                lon = Double.parseDouble(seperates[index]);
            }catch(NumberFormatException e){
                //Ungültige Werte werden als 0 übernommen
            }
            longs.add(lon);
        }
        return longs;
    }

    public static List<Double> getLatitudesFromFile(String fileName){
        List<Double> lats = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Latitude")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            lats.add(Double.parseDouble(seperates[index]));
        }
        return lats;
    }

    public static List<Double> getAltitudesFromFile(String fileName){
        List<Double> alts = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Altitude")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            alts.add(Double.parseDouble(seperates[index]));
        }
        return alts;
    }

    public static List<Double> getSpeedsFromFile(String fileName){
        List<Double> speeds = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Speed")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            speeds.add(Double.parseDouble(seperates[index]));
        }
        return speeds;
    }

    public static List<Double> getTimeStampsFromFile(String fileName){
        List<Double> timeStamps = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("TimeStamp")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            timeStamps.add(Double.parseDouble(seperates[index]));
        }
        return timeStamps;
    }

    public static List<Double> getDistancesFromFile(String fileName){
        List<Double> dists = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        // "Distance" also matches "Sum_Distance", so the Distance column must come before it.
        while(!columnNames[index].contains("Distance")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            dists.add(Double.parseDouble(seperates[index]));
        }
        return dists;
    }

    public static List<Double> getTimeDiffsSumsFromFile(String fileName){
        List<Double> durationSum = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("TimeDiff_Sum")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            durationSum.add(Double.parseDouble(seperates[index]));
        }
        return durationSum;
    }

    public static List<Double> getAccelerationsFromFile(String fileName){
        List<Double> accels = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Calc_Accel")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            double nr = Double.parseDouble(seperates[index]);
            accels.add(nr);
        }
        return accels;
    }

    public static List<Double> getTimeDiffsFromFile(String fileName){
        List<Double> durations = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        // "TimeDiff" also matches "TimeDiff_Sum", so this finds the right column only while the
        // TimeDiff column comes before it.
        while(!columnNames[index].contains("TimeDiff")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            durations.add(Double.parseDouble(seperates[index]));
        }
        return durations;
    }

    public static List<Double> getDistanceSumsFromFile(String fileName){
        List<Double> dists = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        while(!columnNames[index].contains("Sum_Distance")){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            dists.add(Double.parseDouble(seperates[index]));
        }
        return dists;
    }

    public static double getDistanceSumFromFile(String fileName){
        double overallDistance = 0;
        List<Double> distancesSum = getDistanceSumsFromFile(fileName);
        if(distancesSum.size()>0){
            // The column holds running totals, so the last row is the whole distance. It is 0 when
            // there are no data rows.
            overallDistance = distancesSum.get(distancesSum.size()-1);
        }
        return overallDistance;
    }

    public static double getDurationFromFile(String fileName){
        double duration = 0;
        List<Double> times = getTimeStampsFromFile(fileName);
        if(times.size()>0){
            // Last time stamp minus the first, in the units of the TimeStamp column. It is 0 when
            // there are no rows.
            duration = times.get(times.size()-1)-times.get(0);
        }
        return duration;
    }

    public static double getDurationFromHeader(String fileName){
        double duration = 0;
        // Field 4 of the header. Text that is not a number gives 0.
        String durStr = getStringFromHaeder(fileName,4);
        try{
            duration = Double.parseDouble(durStr);
        }catch(NumberFormatException e){
            Log.d(TAG,e.toString());
        }
        return duration;
    }

    /**
     * Ermittelt aus der Kopfzeile der Datei, wieviele Einträge
     * in der Datei vorhanden sind.
     * @param fileName Name der Datei
     * @return Anzahl der Eintraege
     */
    public static int getTrackPointsFromHeader(String fileName){
        int number = 0;
        String header = getTrackHeaderFromFile(fileName);
        try{
            String numberString = header.split(";")[2];
            // Only a missing field gives 0. A field that is not an integer throws
            // NumberFormatException.
            number = Integer.parseInt(numberString);
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return number;
    }

    public static double getDistanceFromHeader(String fileName){
        double distance = 0;
        String distString = getStringFromHaeder(fileName,3);
        try{
            distance = Double.parseDouble(distString);
        }catch(NumberFormatException e){
            Log.e(TAG,e.toString());
        }
        return distance;
    }

    /**
     * Zaelt alle Eintraege in der Datei. Dies geschieht ueber
     * ueber einen Reader, der die Textdatei Zeile fuer Zeile liest.
     * @param csvFileNameFromInternalPath Dateiname der Datei aus dem externen Speicher.
     * @return Anzahl der Eintraege ohne Header und Spaltenbezeichnungen
     */
    public static int getTrackPointsFromFile(String csvFileNameFromInternalPath){
        int linNumIn = 0;
        BufferedReader reader = openFile(csvFileNameFromInternalPath);
        try {
            while((reader.readLine())!= null){
                linNumIn++;
            }
            reader.close();
            //Abzgl. Behandelt die Spaltenbezeichnungen und den Header
            if(linNumIn<=2){
                linNumIn = 0;
            }else{
                linNumIn-=2;
            }
        } catch (IOException e) {
            Log.d(TAG,"Fehler readLinesFromFile()");
        }
        return linNumIn;
    }

    public static List<Double> getValuesFromFile(String fileName, String watchColumnName){
        List<Double> values = new ArrayList<>();
        int index = 0;
        String[] columnNames = getColumNamesFromFile(fileName);
        // Takes the first column whose name contains the given text. A name that is part of
        // another name must have its own column listed first. If no column matches, the loop runs
        // past the array and throws ArrayIndexOutOfBoundsException.
        while(!columnNames[index].contains(watchColumnName)){
            index++;
        }
        String[] lines = readLinesFromFile(fileName);
        for(int i = 2; i < lines.length-1; i++){
            String[] seperates = lines[i].split(";");
            double nr = 0;
            try{
                nr = Double.parseDouble(seperates[index]);
            }catch(NumberFormatException e){
                //Do nothing
            }
            values.add(nr);
        }
        return values;
    }

    /**
     * Liest den Header der Datei aus und trennt diesen mit einem Regex auf. Als
     * Regex dient das Semikolon (;)! Gibt den String zurueck, indem das hinter
     * dem Split-Array liegt.
     * @param fileName Name der Datei
     * @param index Position innerhalb des Arrays nach dem Split
     * @return String der an position index im Header stand.
     *         In der Regel ist die Positionierung im Header -> index
     */
    public static String getStringFromHaeder(String fileName, int index){
        String headString = getTrackHeaderFromFile(fileName);
        try{
            // If the field is missing, the whole header line is returned instead of a field.
            headString = headString.split(";")[index];
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return headString;
    }

    /**
     * Ermittelt aus den Dateien, welche Ladeanschluesse die Strecke hat.
     * @param fileName Dateiname mit dem Track
     * @return 5. Eintrag des Headers mit den Ladeanschluessen
     */
    public static String getChargingPossibility(String fileName){
        return getStringFromHaeder(fileName,5);
    }

    public static HashMap<String,List<Float>> getChargingPossibilitys(String fileName){
        String possibilityString = getStringFromHaeder(fileName,5);
        HashMap<String,List<Float>> possibilities = new HashMap<>();
        // Parses text such as "{A=[11.0, 22.0], B=[50.0]}". Splitting on "]," gives "A=[11.0,
        // 22.0" and " B=[50.0]". Brackets and spaces are then removed, and key and values are
        // separated at '='. Float.parseFloat ignores the space before "22.0".
        possibilityString = possibilityString.replace('{',' ') //remove {
                .replace('}',' ') //remove }
                .trim(); //remove space
        String[] partsString = possibilityString.split(Pattern.quote("],"));
        for(int i = 0; i < partsString.length ;i++){
            List<Float> powerValues = new ArrayList<>();
            partsString[i] = partsString[i].replace('[',' ');
            partsString[i] = partsString[i].replace(']',' ');
            partsString[i] = partsString[i].trim();
            String[] seperates = partsString[i].split(Pattern.quote("="));
            // A part without '=' is stored with an empty list. An empty field yields the key ""
            // with an empty list.
            if(seperates.length>0) {
                Log.d(TAG, "Track Ladeanschluss: " + seperates[0]);
                seperates[0] = seperates[0].trim();
                possibilities.put(seperates[0], powerValues);
            }if(seperates.length>1){
                Log.d(TAG,"Mögliche Leistungen: "+seperates[1]);
                seperates[1] = seperates[1].trim();
                String[] powerVals = seperates[1].split(Pattern.quote(","));
                for(int s = 0; s < powerVals.length; s++){
                    powerValues.add(Float.parseFloat(powerVals[s]));
                    possibilities.put(seperates[0], powerValues);
                }
            }
        }
        return possibilities;
    }

    /**
     * Returns 0 when the field is missing or not a number. The float and double variants below
     * behave the same.
     */
    public static int getIntegerFromHeader(String fileName, int index){
        int integer = 0;
        String headString = getTrackHeaderFromFile(fileName);
        try{
            headString = headString.split(";")[index];
            try{
                integer = Integer.parseInt(headString);
            }catch (NumberFormatException e){
                Log.e(TAG,e.toString());
            }
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return integer;
    }

    public static float getFloatFromHeader(String fileName, int index){
        float value = 0;
        String headString = getTrackHeaderFromFile(fileName);
        try{
            headString = headString.split(";")[index];
            try{
                value = Float.parseFloat(headString);
            }catch(NumberFormatException e){
                Log.e(TAG,e.toString());
            }
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return value;
    }

    public static double getDoubleFromHeader(String fileName, int index){
        double value = 0;
        String headString = getTrackHeaderFromFile(fileName);
        try{
            headString = headString.split(";")[index];
            try{
                value = Double.parseDouble(headString);
            }catch(NumberFormatException e){
                Log.e(TAG,"---getDoubleFromHeader()---"+e.toString());
            }
        }catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG,e.toString());
        }
        return value;
    }


    //Integriert die positiven Beschleunigungen ueber die Distanz
    public static double calculateIntegratedAccels(String fileName){
        double integratedVal = 0;
        List<Double> accels = getAccelerationsFromFile(fileName);
        List<Double> timeDiffs = getTimeDiffsFromFile(fileName);
        List<Double> distances = getDistancesFromFile(fileName);
        // The three columns must have the same number of rows. Only positive accelerations count.
        // For a row with a time difference of 0 or less, the previous row's acceleration is used
        // times this row's distance. Example: a = 0.5 and d = 10 add 5.
        for(int i = 0; i < accels.size(); i++){
            if(timeDiffs.get(i)>0) {
                if (accels.get(i) > 0) {
                    double a = accels.get(i);
                    integratedVal += a * distances.get(i);
                }
            }else{
                if(i-1 >= 0 && accels.get(i-1) > 0){
                    double a = accels.get(i-1);
                    integratedVal += a * distances.get(i);
                }
            }
        }
        return integratedVal;
    }

    public static double getCalculatedIntegratedAccels(String fileName){
        // Header field 6. It gives 0 if the field is missing or not a number.
        return getDoubleFromHeader(fileName,6);
    }

    public static double calculateIntegratedInclineAccels(String fileName){
        double val = 0;
        List<Double> distances = getDistancesFromFile(fileName);
        List<Double> altitudes = getAltitudesFromFile(fileName);
        // Row 0 has no predecessor and is skipped. Altitudes and distances must have the same
        // length.
        for(int i = 1; i < distances.size(); i++){
            double heightDiff = altitudes.get(i)-altitudes.get(i-1);
            double alpha = 0;
            if(distances.get(i)>0) {
                // alpha = atan(heightDiff/distance). Example: heightDiff 3 and distance 4 give
                // alpha ≈ 0.6435 rad and sin 0.6, so the row adds 2.4. A distance of 0 keeps alpha
                // at 0 and adds nothing.
                alpha = Math.atan(heightDiff / distances.get(i));
            }
            val+=distances.get(i)*Math.sin(alpha);
        }
        return val;
    }

    public static double getCalculatedIntegratedInclineAccels(String fileName){
        return getDoubleFromHeader(fileName,7);
    }

    public static double calculateIntegratedSpeedSquares(String fileName){
        double val = 0;
        List<Double> speeds = getSpeedsFromFile(fileName);
        List<Double> distances = getDistancesFromFile(fileName);
        for(int i = 0; i < speeds.size(); i++){
            // Speed squared times distance per row, for example speed 10 and distance 5 add 500.
            // Speeds and distances must have the same length.
            val+=(speeds.get(i)*speeds.get(i))*distances.get(i);
        }
        return val;
    }

    public static double getCalculatedIntegratedSpeedSquares(String filename){
        return getDoubleFromHeader(filename,8);
    }

    public static double calculateIntegratedFriction(String fileName){
        double val = 0;
        List<Double> distances = getDistancesFromFile(fileName);
        List<Double> altitudes = getAltitudesFromFile(fileName);
        for(int i = 1; i < altitudes.size(); i++){
            double heightDiff = altitudes.get(i)-altitudes.get(i-1);
            double alpha = 0;
            if(distances.get(i)>0) {
                alpha = Math.atan(heightDiff / distances.get(i));
            }
            // With heightDiff 3 and distance 4, cos alpha is 0.8 and the row adds 3.2. A row with
            // distance 0 adds 0.
            val+=distances.get(i)*Math.cos(alpha);
        }
        return val;
    }

    public static double getCalculatedIntegratedFriction(String fileName){
        return getDoubleFromHeader(fileName,9);
    }
}
