/*
 * Builds and parses packets laid out as two packet-type bytes, a big-endian field count, then that
 * many fields. Each field is a length-prefixed name followed by a tagged TFieldCodec value. One
 * shared instance holds a single output buffer and one map of decoded fields. Building must go
 * InitPacket, then AddField calls, then GetPacket, and GetField returns values from the latest
 * Decode only.
 */
package com.telnoza.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class TPacketManager 
{
	public static final byte PACKET_LOGIN = 0;
	public static final byte PACKET_ADDPUSH = 1;
	public static final byte PACKET_DELPUSH = 2;
	public static final byte PACKET_MJPEG = 3;
	
	public static final byte[] TYPE_LOGIN = {0x11 , 0x11};
	public static final byte[] TYPE_ADDPUSH = {0x11 , 0x22};
	public static final byte[] TYPE_DELPUSH = {0x11 , 0x33};
	public static final byte[] TYPE_MJPEG = {0x11 , 0x44};
	
	
	private static TPacketManager ThisObject;

	private short m_FieldCount;
	private ByteArrayOutputStream m_OutStream = new ByteArrayOutputStream();
	/**
	 * Keyed by field name; a duplicate name keeps the last value decoded.
	 */
	private HashMap m_FieldMap = new HashMap();
	
	private TPacketManager()
	{
	}
	
	public static TPacketManager GetInstance()
	{
		if(ThisObject == null)
		{
			ThisObject = new TPacketManager();
		}
		
		return ThisObject;
	}
	
	/**
	 * The next GetInstance creates a fresh object; a reference kept to this one has a null
	 * m_OutStream afterwards.
	 */
	public void Destroy()
	{
		ThisObject = null;
		try
		{
			m_OutStream.close();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
		m_OutStream = null;
	}
	
	
	public void InitPacket(int PacketType)
	{
		m_FieldCount = 0;
		m_OutStream.reset();
		try
		{
			switch(PacketType)
			{
				case PACKET_LOGIN :
					m_OutStream.write(TYPE_LOGIN);
					break;
				case PACKET_ADDPUSH :
					m_OutStream.write(TYPE_ADDPUSH);
					break;
				case PACKET_DELPUSH:
					m_OutStream.write(TYPE_DELPUSH);
					break;
				// Reached for PACKET_MJPEG and unknown values alike, writing two zero type bytes.
				default:
					byte[] DefID = new byte[2];
					m_OutStream.write(DefID);
			}

			// field count placeholder, patched in GetPacket
			m_OutStream.write(TFieldCodec.ShortToByte(m_FieldCount));
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	public void AddField(String FieldName, byte FieldValue)
	{
		// Counted before encoding so GetPacket sees every field added since InitPacket.
		m_FieldCount++;
		TFieldCodec.EncodeTo(m_OutStream, FieldName,true);
		TFieldCodec.EncodeTo(m_OutStream, FieldValue);
	}
	
	public void AddField(String FieldName, String FieldValue)
	{
		m_FieldCount++;
		TFieldCodec.EncodeTo(m_OutStream, FieldName,true);
		TFieldCodec.EncodeTo(m_OutStream, FieldValue,false);
	}
	
	
	public void AddField(String FieldName, byte[] FieldValue)
	{
		m_FieldCount++;
		TFieldCodec.EncodeTo(m_OutStream, FieldName,true);
		TFieldCodec.EncodeTo(m_OutStream, FieldValue);
	}
	
	public byte[] GetPacket()
	{
		byte[] Packet = m_OutStream.toByteArray();
		// Overwrites bytes 2 and 3, just after the type, with the final count; three fields give
		// 0x00 0x03.
		System.arraycopy(TFieldCodec.ShortToByte(m_FieldCount),0,Packet,2,2);
		return Packet;
	}
	
	public byte Decode(byte[] Packet)
	{
		m_FieldMap.clear();
		ByteArrayInputStream InStream = new ByteArrayInputStream(Packet);
		
		byte[] PacketTypeData = new byte[2];
		byte[] FieldCountData = new byte[2];
		
		InStream.read(PacketTypeData,0,2);
		InStream.read(FieldCountData,0,2);
		// Read as a signed short, so a count of 0x8000 or more is negative and no fields are
		// parsed.
		int FieldCount = TFieldCodec.ByteToShort(FieldCountData);
		
		// -1 marks an unknown type, but its fields are still parsed into the map.
		byte ReturnValue = -1;
		if(Arrays.equals(PacketTypeData,TYPE_LOGIN))
		{
			ReturnValue = PACKET_LOGIN;
		}
		else if(Arrays.equals(PacketTypeData,TYPE_ADDPUSH))
		{
			ReturnValue = PACKET_ADDPUSH;
		}
		else if(Arrays.equals(PacketTypeData,TYPE_DELPUSH))
		{
			ReturnValue = PACKET_DELPUSH;
		}
		else if(Arrays.equals(PacketTypeData,TYPE_MJPEG))
		{
			ReturnValue = PACKET_MJPEG;
		}
		
		byte[] FieldType = new byte[1];
		
		while(FieldCount > 0)
		{
			FieldCount--;
			// Names carry no tag byte; a null name, too long or unreadable, ends decoding with -1.
			String FieldName = TFieldCodec.DecodeString(InStream);
			if(FieldName == null)
			{
				ReturnValue = -1;
				break;
			}
			InStream.read(FieldType,0,1);

			Object value = null;
			switch(FieldType[0])
			{
				case TFieldCodec.FT_BYTE:
					value = TFieldCodec.DecodeByte(InStream);
					break;
				case TFieldCodec.FT_WORD:
					value = TFieldCodec.DecodeShort(InStream);
					break;
				case TFieldCodec.FT_INT:
					value = TFieldCodec.DecodeInt(InStream);
					break;
				case TFieldCodec.FT_STR:
					value = TFieldCodec.DecodeString(InStream);
					break;
				case TFieldCodec.FT_MEM:
					value = TFieldCodec.DecodeMem(InStream);
					if(value == null)
					{
						// Fields stored before the bad byte array stay in the map.
						return -1;
					}
					break;
				default:
					// An unknown tag stops decoding but keeps the fields already stored and
					// returns the packet type.
					return ReturnValue;
			}
			m_FieldMap.put(FieldName, value);
		}
		return ReturnValue;
	}
	
	public Object GetField(String FieldName)
	{
		return m_FieldMap.get(FieldName);
	}

}
