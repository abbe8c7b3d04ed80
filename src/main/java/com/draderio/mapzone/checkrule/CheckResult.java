/*
 * Holds a batch of UniCheckRule results as a list and sorts them into views by two flags. Rules
 * whose isIgnoreAllData is false count as ignored, and the rest split into passed or failed by
 * isCheckError. Every element lands in exactly one of the three filtered lists, and each call
 * builds a fresh list.
 */
package com.draderio.mapzone.checkrule;

import java.util.ArrayList;

public class CheckResult extends ArrayList<UniCheckRule> {

        /**
         * 未通過的
         */
        public ArrayList<UniCheckRule> getUnpassRules()
        {
            ArrayList<UniCheckRule> rules=new ArrayList<>();
            for (UniCheckRule rule:this)
            {
                if(rule.isIgnoreAllData())
                {
                    if(rule.isCheckError())
                    {
                        rules.add(rule);
                    }
                }
            }
            return rules;
        }

        /**
         * 通过的
         */
        public ArrayList<UniCheckRule> getPassRules()
        {
            ArrayList<UniCheckRule> rules=new ArrayList<>();
            for (UniCheckRule rule:this)
            {
                if(rule.isIgnoreAllData())
                {
                    if(!rule.isCheckError())
                    {
                        rules.add(rule);
                    }
                }
            }
            return rules;
        }

        /**
         * 被忽略的
         */
        public ArrayList<UniCheckRule> getIgnorRules()
        {
            ArrayList<UniCheckRule> rules=new ArrayList<>();
            for (UniCheckRule rule:this)
            {
                if(!rule.isIgnoreAllData())
                {
                        rules.add(rule);
                }
            }
            return rules;
        }

        /**
         * Returns this instance itself rather than a copy, so changes made through the result
         * change the CheckResult.
         */
        public ArrayList<UniCheckRule> getAllRules()
        {
            return this;
        }
}
