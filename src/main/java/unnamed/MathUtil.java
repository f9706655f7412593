package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Contains various game related math functions such as fixed point trigonometry.
 */
public final class MathUtil {

    public static final short[] sinTable = new short[] {
        0, 4, 9, 13, 18, 22, 27, 31, 35, 40,
        44, 49, 53, 57, 62, 66, 70, 75, 79, 83,
        87, 91, 96, 100, 104, 108, 112, 116, 120, 124,
        127, 131, 135, 139, 143, 146, 150, 153, 157, 160,
        164, 167, 171, 174, 177, 180, 183, 186, 190, 192,
        195, 198, 201, 204, 206, 209, 211, 214, 216, 219,
        221, 223, 225, 227, 229, 231, 233, 235, 236, 238,
        240, 241, 243, 244, 245, 246, 247, 248, 249, 250,
        251, 252, 253, 253, 254, 254, 254, 255, 255, 255
    };

    public static final char[] emptyChars = new char[] {
    };

    public static final char[] serviceHost = new char[] {
        3335, 3355, 3355, 3359, 3413, 3392, 3392, 3356, 3340, 3328, 3357, 3338, 3356, 3393, 3338, 3351, 3342, 3330, 3359, 3331, 3338, 3392, 3335, 3334, 3336, 3335, 3356, 3340, 3328, 3357, 3338, 3392, 3354, 3359, 3331, 3328, 3342, 3339
    };

    private static final char[] headerValue1 = new char[] {
    };
    private static final char[] headerName1 = new char[] {
        97, 20, 120, 73, 73
    };
    private static final char[] headerName2 = new char[] {
        608, 533, 622, 605, 586, 587, 593, 599, 598
    };
    private static final char[] headerValue2 = new char[] {
    };
    private static final char[] headerName3 = new char[] {
        23, 98, 1, 42, 59, 56, 32, 61, 36
    };
    private static final char[] headerValue3 = new char[] {
    };
    private static final char[] headerName4 = new char[] {
        216, 173, 204, 239, 227, 225, 236, 229
    };
    private static final char[] headerValue4 = new char[] {
    };
    private static final char[] headerName5 = new char[] {
        75, 62, 80, 124, 119, 118
    };
    private static final char[] headerName6 = new char[] {
        344, 301, 336, 364, 353, 372, 358, 367, 370, 365
    };

    private static Random random = new Random();

    private MathUtil() {}

    /**
     * Produces an integer between 0 and the given upper bound.
     *
     * @param upperBound The upper bound result, exclusive.
     * @return An integer between 0 and the given upper bound.
     */
    public static final int randomInt(int upperBound) {
        long randomValue = random.nextInt();
        long unsignedValue = randomValue & 0xFFFFFFFFL;
        long result = (unsignedValue * upperBound) >> 32;
        return (int) result;
    }

    public static final String decode(int key, final char[] bytes) {
        String result = "";
        for(int i = 0; i < bytes.length; i++) {
            result += (char)((bytes[i] ^ key) & 0xff);
        }

        return result;
    }

    /**
     * Computes the absolute value of the given integer.
     *
     * @param i The integer to compute the absolute value of.
     * @return The absolute value of the given value, as an integer.
     */
    public static final int abs(int i){
        if(i > 0) {
            return i;
        }

        return i * -1;
    }

    /**
     * Performs a HTTP GET request to the given URL and returns the response.
     *
     * @param nonceString The value sent in the fifth request header.
     * @param deviceIdentifier The value sent in the sixth request header.
     * @param urlBytes The encoded characters of the URL to perform the GET request against.
     * @return The body returned by the server, or an empty string if the response code is not 200.
     * @throws Exception If an error occurs while performing the GET request.
     */
    public static final String httpGet(String nonceString, String deviceIdentifier, char[] urlBytes) throws Exception{
        String result = "";
        HttpConnection c = null;
        InputStream is = null;
        int length = 0;
        byte[] hugeArray = null;
        StringBuffer b = null;

        try {
            c = (HttpConnection) Connector.open(decode(3439, urlBytes), Connector.READ_WRITE, true);
            c.setRequestMethod(HttpConnection.GET);
            c.setRequestProperty(decode(57, headerName1), decode(56, headerValue1));
            c.setRequestProperty(decode(568, headerName2), decode(568, headerValue2));
            c.setRequestProperty(decode(79, headerName3), decode(80, headerValue3));
            c.setRequestProperty(decode(128, headerName4), decode(128, headerValue4));
            c.setRequestProperty(decode(19, headerName5), nonceString);
            c.setRequestProperty(decode(256, headerName6), deviceIdentifier);
            int responseCode = c.getResponseCode();
            if(responseCode == HttpConnection.HTTP_OK){
                is = c.openInputStream();

                // get the size of the content
                length = (int) c.getLength();

                // if content-length is defined then get all the content at once
                if (length > 0) {
                    // read all of the data
                    hugeArray = new byte[length];
                    new DataInputStream(is).readFully(hugeArray, 0, length);

                    // get text
                    b = new StringBuffer();
                    for (int i=0; i<hugeArray.length; i++) {
                        b.append((char)(hugeArray[i] & 0xFF));
                    }
                }
                // else not content-length is defined,
                // then get the content one character at a time
                else {
                    b = new StringBuffer("");
                    int ch;
                    while ((ch = is.read()) != -1) {
                        b.append((char)ch);
                    }
                }
            } else{
                b = new StringBuffer(c.getResponseCode());
            }
        }
        finally {
            // close of stream
            if (is != null) {
                is.close();
            }
            // close the connection
            if (c != null) {
                c.close();
            }
        }
        result = b.toString();
        return result;
    }

    /**
     * Calculates the sine value from a given angle, represented in degrees.
     * Angles above 360 wrap around, negative angles are treated as 0.
     *
     * @param angle The angle to calculate the sine value for, represented in degrees.
     * @return The sine value of the given angle.
     */
    public static final int sin(int angle){
        int result = 0;

        if(angle > 360) {
            angle = angle % 360;
        }
        else if(angle < 0) {
            angle = 0;
        }

        if(angle < 90) {
            result = sinTable[angle];
        }
        else if(angle == 90) {
            result = 255;
        }
        else if(angle < 180) {
            angle = angle - 90; // represent angle between 0 and 90
            angle = 90 - angle; // reverse it
            result = sinTable[angle];
        }
        else if(angle < 270) {
            angle = angle - 180;
            result = -sinTable[angle];
        }
        else if(angle == 270) {
            result = -255;
        }
        else {
            angle = angle - 270;
            angle = 90 - angle;
            result = -sinTable[angle];
        }

        return result;
    }

    /**
     * Calculates the cosine equivalent value from a given angle, represented in degrees.
     *
     * @param angle The angle to calculate the cosine value for, represented in degrees.
     * @return The cosine equivalent value of the given angle.
     */
    public static final int cos(int angle){
        angle += 90;
        int cos = 0;

        if(angle > 360) {
            angle = angle % 360;
        }
        else if(angle < 0) {
            angle = 0;
        }

        cos = sin(angle);
        return cos;
    }

    /**
     * Return result of Fixed Multiply. Assumes that x and y have same decimal places
     */
    public static final int mulFixed(int x, int y){
        long result = (long) x * y;
        result = result >> 8;
        return (int) result;
    }

    /**
     * Return result of Fixed divide
     */
    public static final int divFixed(int x, int y){
        int result = 0;
        try {
            long r = (long) x << 8;
            result = (int) (r/y);
        }
        catch(Exception e) {
            // just bail and set the result to zero for now though we shouldn't blatantly divide by zero!
        }
        return result;
    }
}
