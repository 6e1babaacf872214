/*
 * Background thread that submits a prepaid-card recharge over HTTP. run reads the card number, the
 * card cipher, a third field and the amount from the owning HallScreen, percent-encodes each into
 * a GET query, and reads the reply as UTF-8. A reply of exactly "0" posts a confirmation message
 * and returns the display to the game canvas. Any other reply shows an alert over the recharge
 * form.
 */
package com.garmelor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Display;

final class RechargeTask
        extends Thread
{
    private final HallScreen owner;

    RechargeTask(HallScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            String url = "http://pay.example/pay/shenzhouclientpay.jspa?gameId=01" +
                    "&cardNumber=" + encodeParam(HallScreen.getRechargeFields(owner)[0].getString()) +
                    "&cardCipher=" + encodeParam(HallScreen.getRechargeFields(owner)[1].getString()) +
                    "&yo=" + encodeParam(HallScreen.getRechargeFields(owner)[2].getString()) +
                    "&total_fee=" + encodeParam(String.valueOf(HallScreen.getRechargeAmount(owner)));

            // Mode 3 is Connector.READ_WRITE, and true requests timeout exceptions.
            HttpConnection conn = (HttpConnection)Connector.open(url, 3, true);
            // getResponseCode makes the request happen; the returned code itself is not checked.
            conn.getResponseCode();

            InputStream is = ((InputConnection)conn).openInputStream();
            // The buffer size comes from available(), and the buffer is filled one byte at a time
            // with readByte.
            int len = is.available();
            byte[] buf = new byte[len];
            DataInputStream dis = new DataInputStream(is);

            for (int i = 0; i < len; i++)
            {
                buf[i] = dis.readByte();
            }

            String response = new String(buf, "utf-8");

            if (response.equals("0"))
            {
                MenuScreen.setMessages("您的充值请求已经被提交。充值过程存在延时，您可以在游戏中，通过查看帐户信息来查看充值情况。也可以在游戏内等待充值完成。\n（成功充值的乐元会自动增加到您的账户上。）");
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
            }
            else
            {
                HallScreen.showAlert("充值操作失败,请检查您的充值卡", owner.rechargeForm);
            }

            conn.close();
        }
        catch (IOException e)
        {
            return;
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes, keeping only ASCII letters, digits and - _ . ~ as they are.
     * Every other byte becomes %XX with uppercase hex: a space (32) gives "%20", and "é" (bytes
     * 195, 169) gives "%C3%A9".
     */
    private static String encodeParam(String value) throws IOException
    {
        String hex = "0123456789ABCDEF";
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns negative bytes into 128 to 255, so both hex lookups stay
            // within 0 to 15.
            int b = bytes[i] & 0xFF;

            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~')
            {
                sb.append((char)b);
            }
            else
            {
                sb.append('%');
                sb.append(hex.charAt(b >> 4));
                sb.append(hex.charAt(b & 0x0F));
            }
        }

        return sb.toString();
    }
}
