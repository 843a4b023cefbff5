#!/usr/bin/env python3
"""Stand-in for the lead server, for local runs only (the real one can't be reached from here).

It answers the two calls the test report form makes:
  POST /oauth/token?_format=json  form fields client_id, client_secret, grant_type=password,
                                  username, password -> 200 {"access_token", "token_type": "Bearer"}
                                  when they match, 401 otherwise
  POST /node?_format=json         header "Authorization: Bearer <token>" with a token issued here,
                                  JSON body -> 201, and the lead is printed and appended (one JSON
                                  line) to the leads file; 401 otherwise

Start:  python3 stubs/lead_server.py --port 8080
Point the app at it with the system property evratix.api.url=http://127.0.0.1:8080/
The default credentials equal the constants in TestreportFragment.
"""
import argparse
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def make_handler(args, tokens):
    class Handler(BaseHTTPRequestHandler):
        def answer(self, status, body=None):
            data = json.dumps(body if body is not None else {}).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            url = urlsplit(self.path)
            if parse_qs(url.query).get("_format") != ["json"]:
                return self.answer(404, {"message": "not found"})
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            if url.path == "/oauth/token":
                form = {k: v[0] for k, v in parse_qs(body.decode()).items()}
                expected = {"client_id": args.client_id, "client_secret": args.client_secret,
                            "grant_type": "password", "username": args.username,
                            "password": args.password}
                if any(form.get(k) != v for k, v in expected.items()):
                    return self.answer(401, {"error": "invalid_grant"})
                token = secrets.token_hex(16)
                tokens.add(token)
                return self.answer(200, {"access_token": token, "token_type": "Bearer",
                                         "expires_in": 300})
            if url.path == "/node":
                kind, _, token = (self.headers.get("Authorization") or "").partition(" ")
                if kind != "Bearer" or token not in tokens:
                    return self.answer(401, {"message": "unauthorized"})
                try:
                    lead = json.loads(body)
                except ValueError:
                    return self.answer(400, {"message": "body is not JSON"})
                line = json.dumps(lead, ensure_ascii=False)
                print("lead:", line, flush=True)
                with open(args.leads_file, "a", encoding="utf-8") as out:
                    out.write(line + "\n")
                return self.answer(201, lead)
            return self.answer(404, {"message": "not found"})

    return Handler


def main():
    p = argparse.ArgumentParser(description="Stand-in for the lead server (local runs only).")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--client-id", default="evratix-app")
    p.add_argument("--client-secret", default="evratix-app-secret")
    p.add_argument("--username", default="evratix-leads")
    p.add_argument("--password", default="evratix-leads-password")
    p.add_argument("--leads-file", default="leads.jsonl")
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), make_handler(args, set()))
    print(f"lead server stand-in on http://{args.host}:{args.port}/", file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
