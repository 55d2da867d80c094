/*
 * Wraps a date together with a flag saying whether it encodes as ASN.1 UTCTime or GeneralizedTime.
 * fromAsn1 tries UTCTime first, then GeneralizedTime, and records which one matched so that toAsn1
 * writes the same encoding back.
 */
package fm.icelink;

import java.util.Date;

import app.chat.DateUtils;
import app.chat.SafeCast;

class X509Time
{
	private Date _time = new Date();
	public Date getTime()
	{
		return this._time;
	}
	public void setTime(Date newVal)
	{
		this._time = newVal;
	}

	private X509TimeType _timeType;
	public X509TimeType getTimeType()
	{
		return this._timeType;
	}
	public void setTimeType(X509TimeType newVal)
	{
		this._timeType = newVal;
	}

	public X509Time()
	{
		// The no-argument form stamps the current time with the UTC encoding, replacing the
		// field's initial date.
		this(DateUtils.now(), X509TimeType.Utc);
	}

	public X509Time(Date time, X509TimeType timeType)
	{
		setTime(time);
		setTimeType(timeType);
	}

	public static X509Time fromAsn1(ASN1Any any)
	{
		// Cast to valid time type.
		ASN1UtcTime utcTime = (ASN1UtcTime)SafeCast.castOrNull(any, ASN1UtcTime.class);
		if(utcTime != null)
		{
			return new X509Time(utcTime.getValue(), X509TimeType.Utc);
		}
		ASN1GeneralizedTime generalizedTime = (ASN1GeneralizedTime)SafeCast.castOrNull(any, ASN1GeneralizedTime.class);
		if(generalizedTime != null)
		{
			return new X509Time(generalizedTime.getValue(), X509TimeType.Generalized);
		}
		// Input of neither time type yields null.
		return null;
	}

	public ASN1Any toAsn1()
	{
		if(getTimeType() == X509TimeType.Utc)
		{
			return new ASN1UtcTime(getTime());
		}
		else if(getTimeType() == X509TimeType.Generalized)
		{
			return new ASN1GeneralizedTime(getTime());
		}
		// Any other time type, including null, yields null.
		return null;
	}
}
