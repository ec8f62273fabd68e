package psdi.plusa.orapiranha;

public class CMFlag extends RapLogic
{
	public CMFlag(Rap rap)
	{
		super(rap);
	}
	
	// returns: FLAG
	public boolean getFlagValue(int revision, long buildID, long configID,
		String flagType)
		throws RapException
	{
		String SQL = "select a.FLAG " +
			" from PLUSACMFLAG a, (select b.FLAGTYPE, b.BUILDID, b.FOREIGNENTITY, b.FOREIGNKEY, max(b.REVISION) as MAXREVISION " +
			" from PLUSACMFLAG b where b.FLAGTYPE = '" +
			(flagType == null ? null : flagType.replace("'", "''")) +
			"'" +
			"   and b.BUILDID = " +
			buildID +
			"   and b.REVISION <= " +
			revision +
			"   and b.FOREIGNENTITY = 'PLUSACMCONFIG'" +
			"   and b.FOREIGNKEY = '" +
			configID +
			"'" +
			" group by b.FLAGTYPE, b.BUILDID, b.FOREIGNENTITY, b.FOREIGNKEY) ss" +
			" where a.FLAGTYPE = ss.FLAGTYPE and a.BUILDID = ss.BUILDID" +
			"    and a.FOREIGNENTITY = ss.FOREIGNENTITY and a.FOREIGNKEY = ss.FOREIGNKEY" +
			"    and a.REVISION = ss.MAXREVISION";
		// Only the flag of the newest revision at or before the given revision counts; anything
		// other than exactly 1 means false.
		return rap().queryInt(SQL) == 1;
	}
}
