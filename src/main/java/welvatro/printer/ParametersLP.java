package welvatro.printer;

/**
 * Style of a section of text in an LP job.
 */
public class ParametersLP
{
	// An empty font means the job's default font.
	private String m_Font = "";
	private boolean m_IsInverse = false;
	/**
	 * Both multipliers start at 1, and the setters store any int without a range check.
	 */
	private int m_HorizontalMultiplier = 1;
	private int m_VerticalMultiplier = 1;

	public String getFont() { return m_Font; }
	public void setFont(String font) { m_Font = font; }

	public boolean getIsInverse() { return m_IsInverse; }
	public void setIsInverse(boolean isInverse) { m_IsInverse = isInverse; }

	public int getHorizontalMultiplier() { return m_HorizontalMultiplier; }
	public void setHorizontalMultiplier(int multiplier) { m_HorizontalMultiplier = multiplier; }

	public int getVerticalMultiplier() { return m_VerticalMultiplier; }
	public void setVerticalMultiplier(int multiplier) { m_VerticalMultiplier = multiplier; }
}
