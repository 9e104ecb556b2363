package com.telnoza.camera;

import com.telnoza.protocol.TFieldCodec;
import com.telnoza.protocol.TPacketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the network camera, a device that can't be had here: a small TCP server on
 * 127.0.0.1 that speaks the app's protocol. Each frame is a 4-byte big-endian length and a packet.
 * It reads the login packet, answers with a login packet whose byte field "result" is 1 when the
 * "password" field is its own and 0 otherwise, and after a good login sends MJPEG packets whose
 * memory field "image" holds its JPEG files in turn, four a second, until the app hangs up.
 *
 * java -cp target/classes com.telnoza.camera.TCamServer PORT PASSWORD FILE.jpg [FILE.jpg ...]
 */
public class TCamServer extends Thread
{
	private ServerSocket m_Server;
	private String m_Password;
	private byte[][] m_Images;

	public TCamServer(int port, String password, byte[][] images) throws IOException
	{
		m_Server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		m_Password = password;
		m_Images = images;
		setDaemon(true);
	}

	public int getPort()
	{
		return m_Server.getLocalPort();
	}

	public void close() throws IOException
	{
		m_Server.close();
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				final Socket client = m_Server.accept();
				Thread serve = new Thread()
				{
					@Override
					public void run()
					{
						Serve(client);
					}
				};
				serve.setDaemon(true);
				serve.start();
			}
		}
		catch (IOException e)
		{
			// closed
		}
	}

	private void Serve(Socket client)
	{
		try (Socket socket = client)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] login = new byte[in.readInt()];
			in.readFully(login);
			boolean isOK = m_Password.equals(ReadPassword(login));
			Send(out, Packet(TPacketManager.TYPE_LOGIN, "result", (byte)(isOK ? 1 : 0)));
			for (int i = 0; isOK; i = (i + 1) % m_Images.length)
			{
				Send(out, Packet(TPacketManager.TYPE_MJPEG, "image", m_Images[i]));
				Thread.sleep(250);
			}
		}
		catch (Exception e)
		{
			// the app hung up
		}
	}

	/**
	 * The "password" string of a login packet, or null.
	 */
	private static String ReadPassword(byte[] packet)
	{
		ByteArrayInputStream in = new ByteArrayInputStream(packet);
		byte[] type = new byte[2];
		in.read(type, 0, 2);
		int count = TFieldCodec.DecodeShort(in);
		for (int i = 0; i < count && Arrays.equals(type, TPacketManager.TYPE_LOGIN); i++)
		{
			String name = TFieldCodec.DecodeString(in);
			switch (TFieldCodec.DecodeByte(in))
			{
				case TFieldCodec.FT_BYTE:
					TFieldCodec.DecodeByte(in);
					break;
				case TFieldCodec.FT_STR:
					String value = TFieldCodec.DecodeString(in);
					if ("password".equals(name))
					{
						return value;
					}
					break;
				case TFieldCodec.FT_MEM:
					TFieldCodec.DecodeMem(in);
					break;
				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * A packet of the given type with one field, a byte or a memory block.
	 */
	public static byte[] Packet(byte[] type, String fieldName, Object value)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TFieldCodec.EncodeWrite(out, type);
		TFieldCodec.EncodeWrite(out, TFieldCodec.ShortToByte((short)1));
		TFieldCodec.EncodeTo(out, fieldName, true);
		if (value instanceof Byte)
		{
			TFieldCodec.EncodeTo(out, (byte)(Byte)value);
		}
		else
		{
			TFieldCodec.EncodeTo(out, (byte[])value);
		}
		return out.toByteArray();
	}

	private static void Send(DataOutputStream out, byte[] packet) throws IOException
	{
		out.writeInt(packet.length);
		out.write(packet);
		out.flush();
	}

	public static void main(String[] args) throws IOException
	{
		byte[][] images = new byte[args.length - 2][];
		for (int i = 2; i < args.length; i++)
		{
			images[i - 2] = Files.readAllBytes(Paths.get(args[i]));
		}
		TCamServer server = new TCamServer(Integer.parseInt(args[0]), args[1], images);
		System.out.println("Camera stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
