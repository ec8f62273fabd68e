package psdi.plusa.orapiranha;

import java.util.ArrayList;

/**
 * Splits an LCN into steps whose widths come from the structure digits. Example: structure "23"
 * with LCN "AB123" gives "AB", "123"; the third step defaults to 4 characters.
 */
public class CMLCNControl
{
	private String iStructure;
	private ArrayList iSteps;
	
	// assumes a valid LCN structure
	public CMLCNControl(String LCNStructure, String LCN)
	{
		iStructure = LCNStructure;
		parse(LCN);
	}
	
	private void parse(String LCN)
	{
		iSteps = new ArrayList();
		if (LCN == null)
			return;
		int stepIndex = 0;
		int beginIndex = 0;
		while (true)
		{
			int chars = chars(stepIndex++);
			String step = charsAt(LCN, beginIndex, chars);
			if (step == null)
				break;
			iSteps.add(step);
			beginIndex += chars;
		}
	}
	
	// returns the necessary number of characters to hold an LCN at the given step
	// stepIndex is zero-based
	private int chars(int stepIndex)
	{
		// With no structure the widths are 1, 4, 4, and so on.
		if (iStructure == null && stepIndex == 0)
			// if there's no structure defaults to 1 character for the first step
			return 1;
		int chars;
		if (iStructure == null ||
			stepIndex > iStructure.length() - 1)
			// defaults to 4 characters for unheard of levels
			chars = 4;
		else
		{
			// structure is not null and stepIndex is within bounds
			chars = Integer.parseInt(String.valueOf(iStructure.charAt(stepIndex)));
			if (chars == 0)
				// a 0 in the structure means 4 characters
				chars = 4;
		}
		return chars;
	}
	
	private String charsAt(String LCN, int beginIndex, int chars)
	{
		int length = LCN.length();
		if (beginIndex >= length)
			return null;
		int endIndex = beginIndex + chars;
		if (endIndex > length)
			// left-pad with zeroes
			return Rap.lPad(LCN.substring(beginIndex, length), '0', chars);
		else
			return LCN.substring(beginIndex, endIndex);
	}
	
	public int steps()
	{
		return iSteps.size();
	}
	
	// step is one-based
	public String LCNStep(int step)
	{
		if (step < 1)
			return null;
		// Steps beyond the parsed LCN read as zeros of the right width, e.g. "0000".
		if (step > steps())
			return formatStep("0", step);
		return (String)iSteps.get(step - 1);
	}
	
	public String LCNToStep(int step)
	{
		if (step < 1)
			return null;
		String LCN = "";
		for (int i = 0; i < step; i++)
			LCN += LCNStep(i + 1);
		return LCN;
	}
	
	// compliance to structure
	public String formatStep(String newStep, int step)
	{
		int chars = chars(step - 1);
		int i = newStep.length();
		if (i == chars)
			return newStep;
		else if (i > chars)
			return newStep.substring(i - chars, i);
		else
			// i.e. newStep.length() < chars
			return Rap.lPad(newStep, '0', chars);
	}
}
