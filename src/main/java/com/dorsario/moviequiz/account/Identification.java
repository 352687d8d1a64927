/*
 * Gives each installation a lasting identifier. On first use a random UUID is written to a file in
 * the app's private files directory, and from then on the value is cached in a static field, so a
 * new process reads the file back once. A short referral code is derived from that identifier, and
 * appStart packs device and player figures into name/value pairs and records them as an
 * identification event.
 */
package com.dorsario.moviequiz.account;

import android.content.Context;
import android.os.Build;

import com.dorsario.moviequiz.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

public class Identification {
	
    private static String sID = null;
    private static final String ID_FILE = "Identification";

    /**
     * Synchronized, so two threads cannot both find the file missing and write different
     * identifiers.
     */
    public synchronized static String getId(Context context) {
        if (sID == null) {  
            File file = new File(context.getFilesDir(), ID_FILE);
            try {
                if (!file.exists()) {
                    writeInstallationFile(file);
                }
                sID = readInstallationFile(file);
            } catch (Exception e) {
                // Any failure leaves sID null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
    
    public synchronized static String getReferal(Context context) {
    	String referal = getId(context).substring(0, 8);
    	
    	// A UUID string is hex digits and dashes, so the first eight characters are hex; digits
    	// become letters and a to f stay. For example, "3f2a0b19" gives "nfkagbhz". No replacement
    	// letter is itself a digit or a to f, so no later step changes an earlier one.
    	referal = referal.replace("0", "g");
    	referal = referal.replace("1", "h");
    	referal = referal.replace("2", "k");
    	referal = referal.replace("3", "n");
    	referal = referal.replace("4", "r");
    	referal = referal.replace("5", "s");
    	referal = referal.replace("6", "t");
    	referal = referal.replace("7", "x");
    	referal = referal.replace("8", "y");
    	referal = referal.replace("9", "z");
    	return referal;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the default charset, matching getBytes on write; UUID text is plain ASCII.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
    
    public static void appStart(Context context, int coins, int starts, int revenue, int movies, int worlds, int stars, String name, String mail) {
    	// The array must hold exactly as many rows as the twelve pairs filled below.
    	String[][] data = new String[12][2];
    	data[0][0] = "model"; data[0][1] = android.os.Build.MODEL;
    	data[1][0] = "androidVersion"; data[1][1] = android.os.Build.VERSION.RELEASE;
    	data[2][0] = "language"; data[2][1] = Settings.getInstance(context).getLanguage();
    	data[3][0] = "androidLanguage"; data[3][1] = Locale.getDefault().getLanguage();
    	data[4][0] = "coins"; data[4][1] = String.valueOf(coins);
    	data[5][0] = "starts"; data[5][1] = String.valueOf(starts);
    	data[6][0] = "revenue"; data[6][1] = String.valueOf(revenue);
    	data[7][0] = "movies"; data[7][1] = String.valueOf(movies);
    	data[8][0] = "worlds"; data[8][1] = String.valueOf(worlds);
    	data[9][0] = "stars"; data[9][1] = String.valueOf(stars);
    	data[10][0] = "name"; data[10][1] = name;
    	data[11][0] = "mail"; data[11][1] = mail;
    	new Event().insert(context, Event.TYPE_IDENTIFICATION, data, Event.ACCOUNT_YES);
    }
    
}
