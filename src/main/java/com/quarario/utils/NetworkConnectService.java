/*
 * Builds full request addresses by prefixing a path with URLUtil.URL and hands each to a new
 * HttpHttpURLConnectionUtil, passing a different mode number per method (0, 1, 3 or 2) and an
 * empty body for the get and delete variants.
 */
package com.quarario.utils;

import com.quarario.bean.ResultBean;

public class NetworkConnectService {
	public NetworkConnectService() {
		
	}

	
	public ResultBean  NetworkConnect(String Url,String json){
		String url = URLUtil.URL + Url;
		return new HttpHttpURLConnectionUtil().sendreq(url, json,0);
		

	}
	
	
	
	
	public  ResultBean  NetworkConnectGet(String Url){
		String url = URLUtil.URL + Url;
		return new HttpHttpURLConnectionUtil().sendreq(url, "",1);
		

	}
	
	
	public  ResultBean  NetworkConnectPut(String Url,String json){
		
		String url = URLUtil.URL + Url;
		
		return new HttpHttpURLConnectionUtil().sendreq(url,json,3);
		
	}
	
	
	public  ResultBean  NetworkConnectDelet(String Url){
		
		String url = URLUtil.URL + Url;
		
		return new HttpHttpURLConnectionUtil().sendreq(url, "",2);

	}
	
	
}
