package com.dravelia.buyer.finaltool.http;

/**
 * 网络请求回调，FinalHttp在主线程上依次调用onStart、onLoading(开启progress时)、onSuccess或onFailure
 *
 * @param <T> 返回结果的类型
 */
public abstract class AjaxCallBack<T> {

	/**
	 * 是否回调onLoading
	 */
	private boolean progress = true;

	/**
	 * onLoading两次回调之间的最短间隔(毫秒)
	 */
	private int rate = 1000;

	/**
	 * 设置是否回调进度以及回调的频率
	 *
	 * @param progress 是否回调onLoading
	 * @param rate     两次回调之间的最短间隔(毫秒)
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * 请求开始之前
	 */
	public void onStart() {
	}

	/**
	 * 读取返回内容的进度
	 *
	 * @param count   总长度，未知时为-1
	 * @param current 已读取的长度
	 */
	public void onLoading(long count, long current) {
	}

	/**
	 * 请求成功
	 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 *
	 * @param t       异常
	 * @param errorNo 服务器返回的HTTP状态码，网络异常时为0
	 * @param strMsg  错误信息
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
