package hu.jalmetra.EContentViewer;

/**
 * The checked exceptions of the application. Each carries its text, read back by getError().
 */
public class Exceptions {

	public static class ApplicationException extends Exception {
		private static final long serialVersionUID = 1L;

		public ApplicationException(String error) {
			super(error);
		}

		public String getError() {
			return getMessage();
		}
	}

	/**
	 * Thrown by the page factory for a page type it cannot build.
	 */
	public static class PageTypeNotSupportedException extends ApplicationException {
		private static final long serialVersionUID = 1L;

		public PageTypeNotSupportedException(String error) {
			super(error);
		}
	}

	/**
	 * Thrown by the page factory for a content type it cannot build.
	 */
	public static class ContentTypeNotSupportedException extends ApplicationException {
		private static final long serialVersionUID = 1L;

		public ContentTypeNotSupportedException(String error) {
			super(error);
		}
	}
}
