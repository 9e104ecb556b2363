/*
 * Serializable record of one camera's address, port, password, name and push flag; the constructor
 * leaves Position at -1.
 */
package com.telnoza.object;

import java.io.Serializable;

public class TCamInfo implements Serializable
{
	public String IP;
	public String Port;
	public String Password;
	public String CamName;
	public int Position = -1;
	public boolean IsPush;
	public TCamInfo(String ip, String port, String pw, String name, boolean isPush)
	{
		IP = ip;
		Port = port;
		Password = pw;
		CamName = name;
		IsPush = isPush;
	}
}
