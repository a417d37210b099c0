/*
 * Data for one tutorial page: a title, a description and an image resource id. The no-argument
 * form leaves the strings null and the image 0.
 */
package sa.ixridex.model;

public class TutorialPage {

	private String title;
	private String description;
	private int imageRes;

	public TutorialPage() {
	}

	public TutorialPage(String title, String description, int imageRes) {
		this.title = title;
		this.description = description;
		this.imageRes = imageRes;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getImageRes() {
		return imageRes;
	}
}
