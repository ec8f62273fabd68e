/*
 * Stand-in for the host framework's class MAXTableDomain: a field class whose values are the rows
 * of another object. It keeps the relationship (object and where clause with :attribute binds)
 * that validate() checks the value against, the list criteria and conditional list wheres that
 * getList() selects with, and the lookup key map that setValueFromLookup() copies through.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MAXTableDomain extends MboValueAdapter
{
    private String domainObject;
    private String domainWhere;
    private String listCriteria;
    private final List<String[]> conditionalWheres = new ArrayList<>();
    private String[] targetKeys;
    private String[] sourceKeys;
    private String errorGroup = "system";
    private String errorKey = "notvalid";

    public MAXTableDomain(MboValue mbv)
    {
        super(mbv);
    }

    public void setRelationship(String object, String where)
    {
        domainObject = object;
        domainWhere = where;
    }

    public String getDomainObject()
    {
        return domainObject;
    }

    public void setListCriteria(String criteria)
    {
        listCriteria = criteria;
    }

    public String getListCriteria()
    {
        return listCriteria;
    }

    /** A list where clause that applies when the record's attribute holds a value. */
    public void addConditionalListWhere(String attribute, String condition, String where)
    {
        conditionalWheres.add(new String[] {attribute, condition, where});
    }

    public void setLookupKeyMapInOrder(String[] targets, String[] sources)
    {
        targetKeys = targets;
        sourceKeys = sources;
    }

    /** The message thrown when the value is not in the domain. */
    public void setErrorMessage(String group, String key)
    {
        errorGroup = group;
        errorKey = key;
    }

    /** The value must match a row of the relationship. */
    public void validate() throws MXException, RemoteException
    {
        MboValue mv = getMboValue();
        if (mv.isNull() || domainObject == null || domainWhere == null)
            return;
        MboSetRemote rows = mv.getMbo().getMboSet("$" + domainObject + "_" + mv.getName(), domainObject, domainWhere);
        if (rows.isEmpty())
            throw new MXApplicationException(errorGroup, errorKey, new Object[] {mv.getColumnTitle(), mv.getString()});
    }

    public boolean hasList() throws MXException, RemoteException
    {
        return domainObject != null;
    }

    /** The rows of the domain object that match the list criteria, owned by this record. */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        if (domainObject == null)
            return null;
        Mbo mbo = getMboValue().getMbo();
        MboSetRemote list = MXServer.getMXServer().getMboSet(domainObject, mbo.getUserInfo());
        list.setOwner(mbo);
        StringBuilder where = new StringBuilder();
        if (listCriteria != null && !listCriteria.trim().isEmpty())
            where.append('(').append(new SqlFormat(mbo, listCriteria).format()).append(')');
        for (String[] c : conditionalWheres)
            if (!mbo.isNull(c[0]))
                where.append(where.length() == 0 ? "" : " and ").append('(').append(new SqlFormat(mbo, c[2]).format()).append(')');
        list.setWhere(where.toString());
        return list;
    }

    /** Copies the chosen row's source keys into the record's target keys. */
    public void setValueFromLookup(MboRemote sourceMbo) throws MXException, RemoteException
    {
        Mbo mbo = getMboValue().getMbo();
        if (targetKeys == null)
        {
            mbo.setValue(getMboValue().getName(), sourceMbo.getString(getMboValue().getName()));
            return;
        }
        for (int i = 0; i < targetKeys.length; i++)
            mbo.setValue(targetKeys[i], sourceMbo.getString(sourceKeys[i]));
    }
}
