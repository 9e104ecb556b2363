/*
 * Runs one TCP connection on AsyncTask's thread pool. It connects, then loops: each pass sends at
 * most one queued message and then reads one message. Both directions frame a message as a
 * four-byte big-endian length followed by its bytes. Each received message goes to the dispatcher
 * on the UI thread as type 1. If the task is not cancelled, the dispatcher then gets type 3 when a
 * read ends the loop, or type 0 when connecting fails or the loop is interrupted, and the client
 * tears itself down.
 */
package com.telnoza.protocol;

import android.os.AsyncTask;
import android.util.Log;

import com.telnoza.listener.TMsgDispatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class TTCPClient extends AsyncTask<Void, byte[], Boolean> 
{
	private String 		mIP;
	private int    		mPort;
	private Socket 		mClientSocket;
	private TMsgDispatcher mMsgDispatcher;
	private boolean		mInterrupt = false;
	private BufferedOutputStream mBufOutPutStream;
	private BufferedInputStream  mBufInputStream;
	private ArrayList<byte[]> mMsgList;

	public TTCPClient(String ip, String port, TMsgDispatcher MsgDispatcher)
	{
		mMsgDispatcher = MsgDispatcher;
		try
		{
			mIP = ip;
			// If the port is not a number, mPort stays 0 and the later connect fails.
			mPort = Integer.parseInt(port.trim());
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	public synchronized void destroy()
	{
		mInterrupt=true;
		mMsgDispatcher = null;
		if(mMsgList!=null)
		{
			mMsgList.clear();
		}
		// Once cancelled, onPostExecute is skipped and onCancelled closes the socket; mInterrupt
		// stops the loop after its current pass.
		cancel(true);
	}
	
	public void start()
	{
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private Socket connect()
	{
		Socket socket = null;
		try
		{
			socket = new Socket();
			InetSocketAddress socAdr = new InetSocketAddress(mIP, mPort);
			// connect timeout
			socket.connect(socAdr, 5000);
			// read timeout
			socket.setSoTimeout(9000);
			mBufOutPutStream = new BufferedOutputStream(socket.getOutputStream());
			mBufInputStream = new BufferedInputStream(socket.getInputStream());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("9-Cam_Free", "mIP:"+mIP+" mPort:"+mPort);
			// A null socket makes doInBackground return false, which is dispatched as type 0.
			socket = null;
		}
		return socket;
	}
	
	private void disConnect()
	{
		if (mClientSocket != null)
		{
			try 
			{
				// Close errors are ignored; the fields are nulled either way.
				mBufOutPutStream.close();
				mBufInputStream.close();
				mClientSocket.close();
			}
			catch ( IOException eee ){}
			mBufOutPutStream = null;
			mBufInputStream = null;
			mClientSocket = null;
		}
	}
	
	/**
	 * Synchronized with the removal in doInBackground, since callers and the worker thread share
	 * the list. Messages go out in order, one per pass, and only after the previous incoming
	 * message has been read.
	 */
	public synchronized void addSendMsg(byte[] Msg)
	{
		if(mMsgList==null)
		{
			mMsgList = new ArrayList<byte[]>();
		}
		mMsgList.add(Msg);
	}
	
	private void sendMsg(byte[] Msg)
	{
		try
		{
			// A 10-byte message is sent as 00 00 00 0A followed by its 10 bytes; flush pushes it
			// out at once.
			byte[] MsgLength = TFieldCodec.IntToByte(Msg.length);
			mBufOutPutStream.write(MsgLength,0,MsgLength.length);
			mBufOutPutStream.write(Msg,0,Msg.length);
			mBufOutPutStream.flush();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}

	}
	
	@Override
	protected void onCancelled()
	{
		disConnect();
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		mClientSocket = connect();
		if(mClientSocket==null)
		{
			return false;
		}
		
		int PacketLength = -1;
		byte[] Buffer = new byte[1024];
		// Checked once per pass, so destroy takes effect only after the current read finishes.
		while(!mInterrupt)
		{
			try
			{
				byte[] SendMsg = null;
				synchronized(this)
				{
					if(mMsgList!=null && mMsgList.size()>0)
					{
						SendMsg = mMsgList.remove(0);
					}
				}
				if(SendMsg!=null)
				{
					sendMsg(SendMsg);
				}
				// Blocks for up to the 9 s read timeout; a timeout throws and ends the loop with
				// true. The 4 length bytes may arrive in parts.
				int HeaderLength = 0;
				while(HeaderLength < 4)
				{
					int R_Length = mBufInputStream.read(Buffer,HeaderLength,4-HeaderLength);
					if(R_Length==-1)
					{
						return true;
					}
					HeaderLength += R_Length;
				}
				int Total_R_Length = 0;
				int NewPacketLength = TFieldCodec.ByteToInt(Buffer);
				// Rejects lengths below 1 and any whose first byte is nonzero, which covers
				// negative values and values of 0x01000000 and above.
				if(NewPacketLength < 1 || Buffer[0]!=0x00)
				{
					return true;
				}
				// Once a message over 1000 bytes has been seen, a new length more than 1.5 times
				// that size ends the connection; after 2000 bytes, anything over 3000 is refused.
				if(PacketLength > 1000 && NewPacketLength > (PacketLength*1.5))
				{
					return true;
				}
				PacketLength = NewPacketLength;
				ByteArrayOutputStream ByteStream = new ByteArrayOutputStream(PacketLength);
				while(Total_R_Length < PacketLength)
				{
					// Reads in chunks of at most the 1024-byte buffer until the whole length has
					// arrived.
					int R_Length = PacketLength - Total_R_Length;
					if(R_Length > Buffer.length)
					{
						R_Length = Buffer.length;
					}
					
					R_Length = mBufInputStream.read(Buffer,0,R_Length);
					ByteStream.write(Buffer,0,R_Length);
					Total_R_Length += R_Length;
				}
				byte[] Msg = ByteStream.toByteArray();
				ByteStream.close();
				// send to Receiver
				 
				if(Msg!=null && Msg.length==PacketLength)
				{		
					// onProgressUpdate receives this message as progress[0].
					publishProgress(new byte[][]{Msg});
				}
			}
			catch(Exception E)
			{
				Log.e("9-Cam_Free", "PacketLength:"+PacketLength);
				E.printStackTrace();
				return true;
			}
		}// while loop 
		return false;
	}
	
	@Override
	protected void onProgressUpdate(byte[]... progress)
	{
		if(mMsgDispatcher!=null)
		{
			mMsgDispatcher.Dispatch(progress[0],1);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if(mMsgDispatcher!=null)
		{
			if(result)
			{
				mMsgDispatcher.Dispatch(null,3);
			}
			else
			{
				mMsgDispatcher.Dispatch(null,0);
			}
		}
		// Clears the queue and dispatcher, then closes the streams and socket, so this task cannot
		// be reused.
		destroy();
		disConnect();
	}

}
