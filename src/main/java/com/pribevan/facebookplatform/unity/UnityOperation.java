/*
 * Joins a target, a response type and parameters into one string and sends it to Unity's
 * "UJFBObject" MsgReceiver. Parameters are separated by DELIMITER_V, and the three parts by
 * DELIMITER.
 */
package com.pribevan.facebookplatform.unity;

import com.unity3d.player.UnityPlayer;
import com.pribevan.facebookplatform.core.plugin.OperationBase;

public class UnityOperation extends OperationBase
{
	@Override
	public void SendMessage(String sTarget, String sResponsType, 
			String[] sParameter)
	{
		String sParm = "";
		// A null array leaves the parameter part empty, while {"a","b"} becomes "a" + DELIMITER_V
		// + "b".
		if(sParameter!=null)
		{
			for(int i=0;i<sParameter.length;i++)
			{
				if(i==0)sParm += sParameter[i];
				else sParm += DELIMITER_V + sParameter[i];
			}
		}
		
		UnityPlayer.UnitySendMessage("UJFBObject","MsgReceiver",
				sTarget+DELIMITER+sResponsType+DELIMITER+sParm);
	}
}
