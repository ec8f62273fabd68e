/*
 * Keeps a boolean on a serial-rule row in step with the applicability judge. initValue asks the
 * judge and writes the answer into the field, and action hands the field's current value back to
 * the judge. Both methods branch on the name of the relationship the row's set was fetched
 * through. Each then climbs the owner chain to a PLUSACMBUILD row, passing that build's
 * revisioncontext and the IDs collected on the way. A null relation name, a missing owner or an
 * owner of the wrong object makes both methods leave the value and the judge untouched. The
 * branches of the two methods mirror each other, so a change to one needs the same change in the
 * other.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.util.MXException;

public class PlusAFldCACatSRRulePositive extends MboValueAdapter {

	public PlusAFldCACatSRRulePositive(MboValue mbv) {
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();

		MboValue mbvRulePositive = getMboValue();
		Mbo caCatSR = mbvRulePositive.getMbo();

		MboSetRemote mboSet = caCatSR.getThisMboSet();

		String relationName = mboSet.getRelationName();
		// A set not fetched through a relationship gives no owner context to judge against.
		if (relationName == null) {
			return;
		}

		// A new judge is built on each call from the row's user info, so nothing carries over
		// between initValue and action.
		PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(
				caCatSR.getUserInfo());

		MboRemote owner = caCatSR.getOwner();

		// For position rules the owner is the build itself. The check needs only the revision
		// context, this row's ID and the build's ID.
		if (relationName.equals("PLUSACMPOSITIONSR")) {
			if ((owner != null) && owner.isBasedOn("PLUSACMBUILD")) {
				MboRemote build = owner;

				int revisionContext = build.getInt("revisioncontext");

				boolean xe = judge.CheckXE(revisionContext, caCatSR
						.getUniqueIDValue(), build.getUniqueIDValue());

				mbvRulePositive.setValue(xe, MboConstants.NOACCESSCHECK);
			}

		} else if (relationName.equals("PLUSACMITEMSR")) {
			// For item rules the owner is a category link whose owner is the build. The link's
			// catid is added to the arguments.
			if ((owner != null) && owner.isBasedOn("PLUSACMXCAT")) {
				MboRemote cmXCat = owner;
				MboRemote build = cmXCat.getOwner();

				if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
					int revisionContext = build.getInt("revisioncontext");

					boolean hn = judge.CheckHN(revisionContext, caCatSR
							.getUniqueIDValue(), build.getUniqueIDValue(),
							cmXCat.getLong("catid"));

					mbvRulePositive.setValue(hn, MboConstants.NOACCESSCHECK);
				}
			}
		} else if (relationName.equals("PLUSACMPMSR")) {
			// For PM rules the chain is master PM, then category link, then build, and masterpmid
			// is passed as well as catid.
			if ((owner != null) && owner.isBasedOn("PLUSACAXMASTERPM")) {
				MboRemote masterPM = owner;
				MboRemote cmXCat = owner.getOwner();

				if ((cmXCat != null) && cmXCat.isBasedOn("PLUSACMXCAT")) {
					MboRemote build = cmXCat.getOwner();

					if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
						boolean c3 = judge.CheckC3(build.getInt("revisioncontext"),
								caCatSR.getUniqueIDValue(), build
										.getUniqueIDValue(), cmXCat
										.getLong("catid"), masterPM
										.getLong("masterpmid"));

						mbvRulePositive.setValue(c3, MboConstants.NOACCESSCHECK);
					}
				}

			}

		} else if (relationName.equals("PLUSACMFORMULASR")) {
			// For formula rules the chain is formula, then meter, then build. The meter and the
			// formula are passed by their unique IDs, not by a column.
			if ((owner != null) && owner.isBasedOn("PLUSACMFORMULA")) {
				MboRemote formula = owner;
				MboRemote meter = owner.getOwner();

				if ((meter != null) && meter.isBasedOn("METER")) {
					MboRemote build = meter.getOwner();

					if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
						boolean c6 = judge.CheckC6(build.getInt("revisioncontext"),
								caCatSR.getUniqueIDValue(), build
										.getUniqueIDValue(), meter
										.getUniqueIDValue(), formula
										.getUniqueIDValue());

						mbvRulePositive.setValue(c6, 11L);
					}
				}
			}

		} else if (relationName.equals("PLUSACACATSR")) {
			// Category rules come in two shapes, under a higher-part row or under a category link.
			// Any other owner leaves the value unchanged.
			if (owner == null) {
				return;
			}

			if (owner.isBasedOn("PLUSAVHIGHERPART")) {
				MboRemote higherPart = owner;
				MboRemote build = higherPart.getOwner();

				if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
					// A higher part has no category link in its owner chain, so the build's
					// current PLUSACMXCAT row is used. If that set is empty, the value is left as
					// it is.
					MboSetRemote cmXCatSet = build.getMboSet("PLUSACMXCAT");
					MboRemote cmXCat = cmXCatSet.getMbo();

					if ((cmXCat != null) && cmXCat.isBasedOn("PLUSACMXCAT")) {
						// Here plusacmbuildid and plusacacatid come from the higher-part row, not
						// from the build.
						boolean h3 = judge.CheckH3(build.getInt("revisioncontext"),
								higherPart.getLong("plusacmbuildid"),
								higherPart.getLong("plusacacatid"), caCatSR
										.getUniqueIDValue(), build
										.getUniqueIDValue(), cmXCat
										.getLong("catid"));
						mbvRulePositive.setValue(h3, MboConstants.NOACCESSCHECK);
					}
				}
			} else if (owner.isBasedOn("PLUSACMXCAT")) {
				MboRemote cmXCat = owner;
				MboRemote build = cmXCat.getOwner();

				if ((build == null) || !build.isBasedOn("PLUSACMBUILD")) {
					return;
				}

				// For a category link, the build compared against is the model's build, from
				// getCMBuild on the model two levels up, not the row's own build.
				MboRemote cmModel = build.getOwner();

				if ((cmModel == null) || !cmModel.isBasedOn("PLUSACMMODEL")) {
					return;
				}

				owner = ((PlusACMModelRemote) cmModel).getCMBuild();
				if ((owner == null) || !owner.isBasedOn("PLUSACMBUILD")) {
					return;
				}

				// The model's own build cannot change this value
				if (build.getUniqueIDValue() == owner.getUniqueIDValue()) {
					// READONLY makes the field read-only when the row's build is the model's build.
					mbvRulePositive.setFlag(MboConstants.READONLY, true);
				} else {
					// The model build's own category link supplies the last catid argument.
					MboRemote ownerCMXCat = owner.getMboSet("PLUSACMXCAT")
							.getMbo();

					if ((ownerCMXCat != null)
							&& ownerCMXCat.isBasedOn("PLUSACMXCAT")) {
						// The row's build ID and the serial-rule row's catid fill the places that
						// the higher-part branch fills from the higher-part row.
						boolean h3 = judge.CheckH3(build.getInt("revisioncontext"),
								build.getUniqueIDValue(), caCatSR
										.getLong("catid"), caCatSR
										.getUniqueIDValue(), owner
										.getUniqueIDValue(), ownerCMXCat
										.getLong("catid"));
						mbvRulePositive.setValue(h3, MboConstants.NOACCESSCHECK);
					}
				}
			}
		}
	}

	/**
	 * Passes the field's current boolean to the Make method that matches the Check call in
	 * initValue, with the same arguments plus that boolean as the last one.
	 */
	public void action() throws MXException, RemoteException {
		super.action();

		MboValue mbvRulePositive = getMboValue();
		Mbo caCatSR = mbvRulePositive.getMbo();

		MboSetRemote mboSet = caCatSR.getThisMboSet();

		String relationName = mboSet.getRelationName();
		if (relationName == null) {
			return;
		}

		PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(
				caCatSR.getUserInfo());

		MboRemote owner = caCatSR.getOwner();

		if (relationName.equals("PLUSACMPOSITIONSR")) {
			if ((owner != null) && owner.isBasedOn("PLUSACMBUILD")) {
				MboRemote build = owner;

				int revisionContext = build.getInt("revisioncontext");

				judge.MakeXE(revisionContext,
						caCatSR.getUniqueIDValue(),
						build.getUniqueIDValue(), mbvRulePositive.getBoolean());
			}
		} else if (relationName.equals("PLUSACMITEMSR")) {
			if ((owner != null) && owner.isBasedOn("PLUSACMXCAT")) {
				MboRemote cmXCat = owner;
				MboRemote build = cmXCat.getOwner();

				if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
					int revisionContext = build.getInt("revisioncontext");

					judge.MakeHN(revisionContext,
							caCatSR.getUniqueIDValue(), build
									.getUniqueIDValue(), cmXCat
									.getLong("catid"), mbvRulePositive
									.getBoolean());
				}
			}
		} else if (relationName.equals("PLUSACMPMSR")) {
			if ((owner != null) && owner.isBasedOn("PLUSACAXMASTERPM")) {
				MboRemote masterPM = owner;
				MboRemote cmXCat = owner.getOwner();

				if ((cmXCat != null) && cmXCat.isBasedOn("PLUSACMXCAT")) {
					MboRemote build = cmXCat.getOwner();

					if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
						judge
								.MakeC3(build.getInt("revisioncontext"), caCatSR
										.getUniqueIDValue(), build
										.getUniqueIDValue(), cmXCat
										.getLong("catid"), masterPM
										.getLong("masterpmid"),
										mbvRulePositive.getBoolean());
					}
				}
			}
		} else if (relationName.equals("PLUSACMFORMULASR")) {
			if ((owner != null) && owner.isBasedOn("PLUSACMFORMULA")) {
				MboRemote formula = owner;
				MboRemote meter = owner.getOwner();

				if ((meter != null) && meter.isBasedOn("METER")) {
					MboRemote build = meter.getOwner();

					if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
						judge.MakeC6(build.getInt("revisioncontext"), caCatSR
								.getUniqueIDValue(), build.getUniqueIDValue(),
								meter.getUniqueIDValue(), formula
										.getUniqueIDValue(), mbvRulePositive
										.getBoolean());
					}
				}
			}
		} else if (relationName.equals("PLUSACACATSR")) {
			if (owner == null) {
				return;
			}

			if (owner.isBasedOn("PLUSAVHIGHERPART")) {
				MboRemote higherPart = owner;
				MboRemote build = higherPart.getOwner();

				if ((build != null) && build.isBasedOn("PLUSACMBUILD")) {
					MboSetRemote cmXCatSet = build.getMboSet("PLUSACMXCAT");
					MboRemote cmXCat = cmXCatSet.getMbo();
					if ((cmXCat != null) && cmXCat.isBasedOn("PLUSACMXCAT")) {
						judge.MakeH3(build.getInt("revisioncontext"), higherPart
								.getLong("plusacmbuildid"), higherPart
								.getLong("plusacacatid"), caCatSR
								.getUniqueIDValue(), build.getUniqueIDValue(),
								cmXCat.getLong("catid"), mbvRulePositive
										.getBoolean());
					}

				}
			} else if (owner.isBasedOn("PLUSACMXCAT")) {
				MboRemote cmXCat = owner;
				MboRemote build = cmXCat.getOwner();

				if ((build == null) || !build.isBasedOn("PLUSACMBUILD")) {
					return;
				}

				MboRemote cmModel = build.getOwner();

				if ((cmModel == null) || !cmModel.isBasedOn("PLUSACMMODEL")) {
					return;
				}

				owner = ((PlusACMModelRemote) cmModel).getCMBuild();
				if ((owner == null) || !owner.isBasedOn("PLUSACMBUILD")) {
					return;
				}

				// This branch has no separate case for a row whose build is the model's build. In
				// that case initValue marks the field READONLY instead of reading a value.
				MboRemote ownerCMXCat = owner.getMboSet("PLUSACMXCAT").getMbo();

				if ((ownerCMXCat != null)
						&& ownerCMXCat.isBasedOn("PLUSACMXCAT")) {
					judge.MakeH3(build.getInt("revisioncontext"), build
							.getUniqueIDValue(), caCatSR.getLong("catid"),
							caCatSR.getUniqueIDValue(), owner
									.getUniqueIDValue(), ownerCMXCat
									.getLong("catid"), mbvRulePositive
									.getBoolean());
				}
			}
		}

	}
}
