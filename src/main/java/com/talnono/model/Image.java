/*
 * Picture entry whose from flag tells whether uri is a local file path or a remote address.
 * Nothing here checks that the flag and the uri agree.
 */
package com.talnono.model;

/**
 * 上传用的图片：from 为 0 是本地图片（uri 为文件路径），1 是服务器上的图片（uri 为网址）。
 */
public class Image {
	private String id;
	private String uri;
	/**
	 * Defaults to 0, the local case, until setFrom is called.
	 */
	private int from;

	public String getId() {
		return id;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
}
