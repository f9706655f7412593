package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class is used to store a set of predefined integral values to the device and provides a set of methods to easily retrieve these values.
 */
public final class RmsStorage {

    /**
     * The byte array used for representing boolean values.
     */
    private static final byte[] boolBytes = {
            (byte)84, //T
            (byte)70  //F
    };
    /**
     * The record store instances used for retrieving and saving states.
     */
    private static RecordStore settingsStore = null;
    /**
     * The record store instances used for retrieving and saving states.
     */
    private static RecordStore hiScoreStore = null;
    /**
     * The name record store.
     */
    private static RecordStore nameStore = null;

    /**
     * Default private constructor to prevent direct instantiation.
     */
    private RmsStorage() {
        super();
    }

    /**
     * Convenience method used to translate a byte array to a hexadecimal string.
     *
     * @param bytes The bytes to translate to a hex string.
     * @return Return hex representation of the given byte array.
     */
    public static final String toHex(byte[] bytes) {
        String str = "";
        int b;

        for(int i = 0; i < bytes.length; i++) {
            b = bytes[i] & 0xFF;
            if(b < 16) {
                str += "0" + Integer.toHexString(b);
            }
            else {
                str += Integer.toHexString(b);
            }
        }
        return str;
    }

    /**
     * Opens the settings record store if an instance of it does not already exist.
     * If the record store does not already contain the predefined settings, then the method will create them.
     *
     * @throws RecordStoreException If an error occurs while opening or accessing data within the record store.
     */
    private static final void openSettings() throws RecordStoreException{
        if(settingsStore == null) {
            settingsStore = RecordStore.openRecordStore("Settings", true);
        }
        if(settingsStore.getNumRecords() == 0) {
            // three boolean records and two byte records
            settingsStore.addRecord(boolBytes, 0, 1);
            settingsStore.addRecord(boolBytes, 0, 1);
            settingsStore.addRecord(boolBytes, 0, 1);
            byte[] bytArr = {0};
            settingsStore.addRecord(bytArr, 0, 1);
            settingsStore.addRecord(bytArr, 0, 1);
        }
    }

    /**
     * Closes the open instance of the settings record store if it exists.
     *
     * @throws RecordStoreException If an error occurs while closing the record store instance.
     */
    private static final void closeSettings() throws RecordStoreException{
        if(settingsStore != null) {
            settingsStore.closeRecordStore();
            settingsStore = null;
        }
    }

    /**
     * Gets the boolean value stored in record 1 of the settings record store.
     *
     * @return the boolean value stored in record 1, or false on error.
     */
    public static final boolean getVibration() {
    	try {
    		return getFlag(1);
    	}
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Gets the boolean value stored in record 2 of the settings record store.
     *
     * @return the boolean value stored in record 2, or false on error.
     */
    public static final boolean getSound() {
    	try {
    		return getFlag(2);
    	}
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Gets the byte value stored in record 4 of the settings record store.
     *
     * @return the byte value stored in record 4, or 0 on error.
     */
    public static final byte getLanguage() {
    	try {
    		return getByteValue(4);
    	}
        catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Gets the byte value stored in record 5 of the settings record store.
     *
     * @return the byte value stored in record 5, or 0 on error.
     */
    public static final byte getGraphicDetail() {
    	try {
    		return getByteValue(5);
    	}
        catch(Exception ex) {
            return 0;
        }
    }

    public static final void setVibration(boolean v){
    	try {
    		setFlag(1, v);
    	}
        catch(Exception ex) {}
    }

    public static final void setSound(boolean v){
    	try {
    		setFlag(2, v);
    	}
        catch(Exception ex) {}
    }

    public static final void setLanguage(byte b){
    	try {
    		setByteValue(4, b);
    	}
        catch(Exception ex) {}
    }

    public static final void setGraphicDetail(byte b){
    	try {
    		setByteValue(5, b);
    	}
        catch(Exception ex) {}
    }

    /**
     * Sets the value for the byte representation of the specified id within the settings record store.
     *
     * @param id The id of the byte array to morph.
     * @param toggleOn True if the record should hold the true marker, otherwise the false marker.
     * @throws RecordStoreException If an error occurs while setting the boolean value within the settings record store.
     */
    private static final void setFlag(int id, boolean toggleOn) throws RecordStoreException {
        openSettings();
        if(id != 1 && id != 2 && id != 3) {
            throw new IllegalArgumentException("rmsStorage.set - invalid id: " + id);
        }
        if(toggleOn) {
            // Boolean: True
            settingsStore.setRecord(id, boolBytes, 0, 1);
        }
        else {
            // Boolean: False
            settingsStore.setRecord(id, boolBytes, 1, 1);
        }
        closeSettings();
    }

    /**
     * Sets the value within the settings record store for the specified id of a byte array
     *
     * @param id The id of the byte array to set.
     * @param b The value for the byte array to set the array to.
     * @throws RecordStoreException If an error occurs while setting the array byte within the settings record store.
     */
    private static final void setByteValue(int id, byte b) throws RecordStoreException{
        openSettings();
        if(id != 4 && id != 5) {
            throw new IllegalArgumentException("rmsStorage.set - invalid id: " + id);
        }
        byte[] bytArr = {b};
        settingsStore.setRecord(id, bytArr, 0, 1);
        closeSettings();
    }

    /**
     * Retrieves the boolean value set within the settings record store for the specified id. This method can only be used for boolean values.
     *
     * @param id The id of the boolean value to retrieve.
     * @return The boolean value set within the settings record store for the specified id.
     * @throws RecordStoreException If an error occurs while retrieving the boolean value within the settings record store.
     */
    private static final boolean getFlag(int id) throws RecordStoreException{
        openSettings();
        boolean v = false;
        if(id != 1 && id != 2 && id != 3) {
            throw new IllegalArgumentException("rmsStorage.get - invalid id: " + id);
        }
        byte[] data = settingsStore.getRecord(id);

        if(data != null){
            if((data.length == 1) && (data[0] == boolBytes[0])){
                v = true;
            }
        }

        closeSettings();
        return v;
    }

    /**
     * Gets the byte value of the specified id within the settings record store.
     *
     * @param id The id of the byte value to retrieve.
     * @return the byte value of the specified id within the settings record store.
     * @throws RecordStoreException If an error occurs while retrieving the byte array value within the settings record store.
     */
    private static final byte getByteValue(int id) throws RecordStoreException{
        openSettings();
        byte b = 0;
        if(id != 4 && id != 5) { throw new IllegalArgumentException("rmsStorage.get - invalid id: " + id); }
        byte[] data = settingsStore.getRecord(id);

        if(data != null){
            if(data.length == 1){
                b = data[0]; }
        }

        closeSettings();
        return b;
    }

    /**
     * Opens the HiScore record store if an instance of it does not already exist.
     * If the record store does not already contain the hi score records, then method will create them.
     *
     * @throws RecordStoreException If an error occurs while opening or accessing data within the record store.
     */
    private static final void openHiScore() throws RecordStoreException{
        if(hiScoreStore == null) {
            hiScoreStore = RecordStore.openRecordStore("HiScore", true);
        }
        if(hiScoreStore.getNumRecords() == 0) {
            try {
                // blank hi-score
            	String h = "0:0";
                ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
                DataOutputStream daos0 = new DataOutputStream (baos0);
                daos0.writeUTF(h);
                byte[] data0 = baos0.toByteArray ();
                hiScoreStore.addRecord(data0, 0, data0.length);
                hiScoreStore.addRecord(data0, 0, data0.length);
                hiScoreStore.addRecord(data0, 0, data0.length);
                hiScoreStore.addRecord(data0, 0, data0.length);
                hiScoreStore.addRecord(data0, 0, data0.length);
            }
            catch(Exception e) {}
        }
    }

    /**
     * Closes the open instance of the HiScore record store if it exists.
     *
     * @throws RecordStoreException If an error occurs while closing the record store instance.
     */
    private static final void closeHiScore() throws RecordStoreException{
        if(hiScoreStore != null) {
            hiScoreStore.closeRecordStore();
            hiScoreStore = null;
        }
    }

    public static final String buildCode (String head1, String head2, String head3, String data1, String data2, String data3, String data4, String data5, String data6){
    	String version = "01";
    	String headerPart = version
    	 + head1 + head2 + head3;
    	String payloadPart = data1 + data2 + data3 + data4 + data5 + data6;
    	byte[] b = payloadPart.getBytes ();
    	long h = 0;
    	for (int i=0; i<b.length; i++){
    		h += i * (1769 * b[i]);
    	}
    	String checksum = "" + h;
    	checksum = "00000000" + checksum;
    	checksum = checksum.substring (checksum.length () - 8);

    	String buf = payloadPart + checksum;
    	byte[] payloadBytes = buf.getBytes ();
    	// the first header part doubles as the key for the payload
    	byte k = (byte) (127 & Integer.valueOf (head1).intValue ());
    	for (int i=0; i<payloadBytes.length; i++){
    		payloadBytes[i] = (byte) (payloadBytes[i] ^ k);
    	}
    	byte[] headerBytes = headerPart.getBytes ();
    	for (int i=0; i<headerBytes.length; i++){
    		headerBytes[i] = (byte) (headerBytes[i] ^ (36+i));
    	}
    	for (int i=0; i<payloadBytes.length; i++){
    		payloadBytes[i] = (byte) (payloadBytes[i] ^ (36+i+headerBytes.length));
    	}
    	return toHex (headerBytes) + toHex (payloadBytes);
    }

    /**
     * Saves the hiscore at the specified position.
     *
     * @param position The position in the list to save the hi score at. The equals value range from 1 to 5 inclusive.
     * @param score The score to add to the HiScore record store.
     * @param level The level of the game.
     * @throws RecordStoreException If an error occurs accessing the HiScore record store.
     */
    public static final void saveHiscore(int position, int score, int level) throws RecordStoreException{
        openHiScore();
        int pos = -1;

        switch(position){
            case 1:
                pos = 1;
                break;
            case 2:
                pos = 2;
                break;
            case 3:
                pos = 3;
                break;
            case 4:
                pos = 4;
                break;
            case 5:
                pos = 5;
                break;
            default:
                throw new IllegalArgumentException("rmsStorage.saveHiscore - invalid pos: " + position);
        }

        if(pos != -1) {
            try {
            	String hsc = String.valueOf(level)+":"+String.valueOf(score);
                ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
                DataOutputStream daos0 = new DataOutputStream (baos0);
                daos0.writeUTF(hsc);
                byte[] data0 = baos0.toByteArray ();
                hiScoreStore.setRecord(pos, data0, 0, data0.length);
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }

        closeHiScore();
    }

    public static final String getHiscore(int position) throws RecordStoreException{
        openHiScore();
        byte[] data = null;
        
        int pos = -1;

        switch(position){
            case 1:
                pos = 1;
                break;
            case 2:
                pos = 2;
                break;
            case 3:
                pos = 3;
                break;
            case 4:
                pos = 4;
                break;
            case 5:
                pos = 5;
                break;
            default:
                throw new IllegalArgumentException("rmsStorage.getHiscore - invalid pos: " + position);
        }

        try {
            if(pos != -1) {
                data = hiScoreStore.getRecord(pos);
                if(data != null) {
                	ByteArrayInputStream bais = new ByteArrayInputStream (data);
                    DataInputStream daos = new DataInputStream (bais);
                    String hsc = daos.readUTF();
                    closeHiScore();
                    return hsc;
                }
            }
        }
        catch(IOException e){}

        closeHiScore();        
        
        return "";
    }

    /**
     * Opens the Name record store if an instance of it does not already exist.
     * If the record store does not already contain the name records, then the method will create them.
     *
     * @throws RecordStoreException If an error occurs while opening or accessing data within the record store.
     */
    private static final void openNameStore() throws RecordStoreException{
        if(nameStore == null) {
            nameStore = RecordStore.openRecordStore("", true);
        }
        if(nameStore.getNumRecords() == 0) {
            try {
                // blank name
            	String name = "";
                ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
                DataOutputStream daos0 = new DataOutputStream (baos0);
                daos0.writeUTF(name);
                byte[] data0 = baos0.toByteArray ();
                nameStore.addRecord(data0, 0, data0.length);
                nameStore.addRecord(data0, 0, data0.length);
            }
            catch(Exception e) {}
        }
    }

    /**
     * Closes the open instance of the Name record store if it exists.
     *
     * @throws RecordStoreException If an error occurs while closing the record store
     */
    private static final void closeNameStore() throws RecordStoreException{
        if(nameStore!= null) {
            nameStore.closeRecordStore();
            nameStore = null;
        }
    }

    /**
     * Saves the given nickname and password passed in to the Name record store.
     *
     * @param username The nickname entered
     * @param rawPassword The password entered
     * @throws RecordStoreException If an error occurs accessing the Name record store.
     */
    public static final void saveNames(String username, String rawPassword) throws RecordStoreException {
        openNameStore();
        try {
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            DataOutputStream daos1 = new DataOutputStream (baos1);
            daos1.writeUTF(username);
            byte[] data0 = baos1.toByteArray ();
            // overwrite blank
            nameStore.setRecord(1, data0, 0, data0.length);

            daos1.flush();

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            DataOutputStream daos2 = new DataOutputStream (baos2);
            daos2.writeUTF(rawPassword);
            byte[] data1 = baos2.toByteArray ();
            // overwrite blank
            nameStore.setRecord(2, data1, 0, data1.length);
            daos2.flush();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        closeNameStore();
    }

    public static final String getName() throws RecordStoreException{
        byte[] data = null;

        openNameStore();

        try {
            data = nameStore.getRecord(1);
            if(data != null) {
	            ByteArrayInputStream bais = new ByteArrayInputStream (data);
	            DataInputStream daos = new DataInputStream (bais);
	            String name = daos.readUTF();
	            closeNameStore();
	            return name;
            }
        }
        catch(IOException e){}

        closeNameStore();

        return "";
    }

    public static final String getPassword() throws RecordStoreException{
        byte[] data = null;

        openNameStore();

        try {
            data = nameStore.getRecord(2);
            if(data != null) {
	            ByteArrayInputStream bais = new ByteArrayInputStream (data);
	            DataInputStream daos = new DataInputStream (bais);
	            String name = daos.readUTF();
	            closeNameStore();
	            return name;
            }
        }
        catch(IOException e){}

        closeNameStore();

        return "";
    }
}
