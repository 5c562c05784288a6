/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, or null if
 * the platform has no MD5.
 */
package com.calmevio.putianapp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util 
{
    private final static char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    
    public static String md5(String s)
    {
    	// Uses the platform default charset, so the hash of non-ASCII text depends on that
    	// charset.
    	byte tmp[]=s.getBytes();
        try 
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(tmp);
            byte[] md5 = md.digest();
            
            char[] c = new char[md5.length*2];
            int k = 0;

            for (int i = 0; i < md5.length; i++) 
            {
                byte b = md5[i];
                // The byte is sign-extended to int before the shift, and the mask keeps only its
                // high nibble; e.g. byte 0xA7 (-89) gives 'a' and then '7'.
                c[k++] = hexDigits[b >>> 4 & 0xf];
                c[k++] = hexDigits[b & 0xf];
            }
            
            return new String(c);
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Joins the three strings with no separator before hashing; toLowerCase changes nothing, since
     * md5 already emits lowercase digits.
     */
    public static String md5Concat(String paramGET, String paramPOST, String key){
    	return md5(paramGET + paramPOST + key).toLowerCase();
    }
    
}
