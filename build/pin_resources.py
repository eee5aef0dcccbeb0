"""Writes a public.xml that pins every resource aapt found to the id R.java gives it.

Usage: pin_resources.py R.java R.txt public.xml
R.txt is aapt's --output-text-symbols list of the resources that exist. Every R.java id is also
declared as an <item type="id"> so that ids the code sets or looks up without a layout exist too.
"""
import os
import re
import sys

r_java, r_txt, public_xml = sys.argv[1:4]

pinned = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
    if m and kind != "styleable":
        pinned[(kind, m.group(1))] = int(m.group(2), 0)

existing = set()
for line in open(r_txt, encoding="utf-8"):
    parts = line.split()
    if len(parts) >= 3 and parts[0] == "int" and parts[1] != "styleable":
        existing.add((parts[1], parts[2]))

os.makedirs(os.path.dirname(public_xml), exist_ok=True)
with open(public_xml, "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for (kind, name), value in sorted(pinned.items(), key=lambda item: item[1]):
        if kind == "id":
            out.write("    <item type=\"id\" name=\"%s\"/>\n" % name)
        if kind == "id" or (kind, name) in existing:
            out.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (kind, name, value))
    out.write("</resources>\n")
