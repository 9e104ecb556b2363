/*
 * Encodes and decodes typed packet fields: a one-byte FT_* tag, then the value. Integers and
 * shorts are big-endian, and strings and byte arrays carry a four-byte length prefix. Encoders
 * append to a ByteArrayOutputStream and swallow write errors. Decoders start at the value, so the
 * caller must already have read the tag.
 */
package com.telnoza.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

public class TFieldCodec 
{
	public static final byte FT_BYTE = 1;
	public static final byte FT_WORD = 2;
	public static final byte FT_INT = 3;
	public static final byte FT_STR = 7;
	public static final byte FT_MEM = 8;
	
	public static void EncodeWrite(ByteArrayOutputStream out, byte[] input)
	{
		try
		{
			out.write(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void EncodeType(ByteArrayOutputStream out, byte type)
	{
		byte[] Data = new byte[1];
		Data[0] = type;
		EncodeWrite(out, Data);
	}
	
	public static void EncodeTo(ByteArrayOutputStream out, byte value)
	{
		EncodeType(out, FT_BYTE);
		byte[] Data = new byte[1];
		Data[0] = value;
		EncodeWrite(out, Data);
	}
	
	public static void EncodeTo(ByteArrayOutputStream out, short value)
	{
		EncodeType(out, FT_WORD);
		byte[] Data = ShortToByte(value);
		EncodeWrite(out, Data);
	}
	
	public static void EncodeTo(ByteArrayOutputStream out, int value)
	{
		EncodeType(out, FT_INT);
		byte[] Data = IntToByte(value);
		EncodeWrite(out, Data);
	}
	
	/**
	 * Field names skip the type byte. The length written is the byte count.
	 */
	public static void EncodeTo(ByteArrayOutputStream out, String value, boolean isFieldName)
	{
		if (!isFieldName)
		{
			EncodeType(out, FT_STR);
		}
		// Uses the platform default charset, while ByteToStr turns each byte back into one char,
		// so ASCII text decodes to the same string.
		byte[] StrData = value.getBytes();
		byte[] Data = IntToByte(StrData.length);
		EncodeWrite(out, Data);
		EncodeWrite(out, StrData);	
	}
	
	public static void EncodeTo(ByteArrayOutputStream out, byte[] mem)
	{
		EncodeType(out, FT_MEM);
		byte[] Data = IntToByte(mem.length);
		EncodeWrite(out, Data);
		EncodeWrite(out, mem);	
	}
	
	// big-endian
	public static byte[] IntToByte(int value)
	{
		byte[] Data = new byte[4];
		// Fills from the last index, e.g. 0x01020304 gives {01,02,03,04}; the arithmetic shift
		// keeps negative values correct in all four bytes.
		for (int i = 0; i < 4; i++)
		{
            Data[Data.length - i - 1] = (byte) (value & 0xFF);
            value >>= 8;
		}
		return Data;
	}
	
	// big-endian
	public static byte[] ShortToByte(short value)
	{
		byte[] Data = new byte[2];
		for (int i = 0; i < 2; i++)
		{
            Data[Data.length - i - 1] = (byte) (value & 0xFF);
            value >>= 8;
		}
		return Data;
	}
	
	public static byte DecodeByte(ByteArrayInputStream in)
	{
		byte[] Data = new byte[1];
		// If the stream is exhausted nothing is copied and the zero-filled array yields 0; the
		// short and int decoders behave the same way.
		in.read(Data, 0, 1);
		return Data[0];
	}
	
	public static short DecodeShort(ByteArrayInputStream in)
	{
		byte[] Data = new byte[2];
		in.read(Data, 0, 2);
		return ByteToShort(Data);
	}
	
	public static int DecodeInt(ByteArrayInputStream in)
	{
		byte[] Data = new byte[4];
		in.read(Data, 0, 4);
		return ByteToInt(Data);
	}
	
	public static String DecodeString(ByteArrayInputStream in)
	{
		String Value = null;
		try
		{
			byte[] LengthData = new byte[4];
			in.read(LengthData, 0, 4);
			int Length = ByteToInt(LengthData);
			// Strings of 100 bytes or more are not read: the four length bytes are consumed and
			// null is returned. A negative length throws when the array is allocated, is caught,
			// and also gives null.
			if (Length < 100)
			{
				byte[] StringData = new byte[Length];
				in.read(StringData, 0, Length);
				Value = ByteToStr(StringData, Length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return Value;
	}
	
	public static byte[] DecodeMem(ByteArrayInputStream in)
	{
		byte[] LengthData = new byte[4];
		in.read(LengthData, 0, 4);
		int Length = ByteToInt(LengthData);
		// A negative length, or one longer than the bytes left, returns null before any
		// allocation.
		if (Length < 0 || Length > in.available())
		{
			return null;
		}
		byte[] Value = new byte[Length];
		in.read(Value, 0, Length);
		return Value;
	}
	
	public static short ByteToShort(byte[] data)
	{
		short Value = 0; 
	    for (int i = 0; i <2; i++) 
	    {  
	        // The & 0xFF stops sign extension of negative bytes; {0x12,0x34} gives 0x34 from i=0
	        // plus 0x12<<8, so 0x1234.
	        Value |= (data[2 - i - 1] & 0xFF) << (i * 8);  
	    }
		return Value;
	}
	
	public static int ByteToInt(byte[] data)
	{
		int Value = 0; 
	    for (int i = 0; i <4; i++) 
	    {  
	        Value |= (data[4 - i - 1] & 0xFF) << (i * 8);  
	    }
		return Value;
	}
	
	public static String ByteToStr(byte[] p, int length)
	{
		StringWriter sw = new StringWriter();
		if (length>0)
		{
			for (int i = 0; i < length; i++)
			{
				byte b = p[i];
				// Each byte becomes one char, 0x00 to 0xFF mapping to U+0000 to U+00FF.
				sw.write((char) (b & 0xFF));
			}
		}
		return sw.toString();
	}
}
