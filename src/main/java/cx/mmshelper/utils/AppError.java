package cx.mmshelper.utils;

/**
 * An answer of the server that is not a success: its status code and message.
 */
public class AppError {
	public int code;
	public String message;

	public AppError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "AppError " + code + ": " + message;
	}
}
